/*
 * Ends a failed track-info lookup by closing its progress dialog and showing a long toast with the
 * unable_to_get_track_info text; $15 posts it with runOnUiThread.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865513_6c5458e0b7$18 implements Runnable
{
    final Shoutcastradio_1608865513_6c5458e0b7 activity;
    
    Shoutcastradio_1608865513_6c5458e0b7$18(final Shoutcastradio_1608865513_6c5458e0b7 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(Shoutcastradio_1608865513_6c5458e0b7.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
