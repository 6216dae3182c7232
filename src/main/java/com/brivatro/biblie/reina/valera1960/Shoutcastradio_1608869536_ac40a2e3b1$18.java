/*
 * Runs on the UI thread after a failed track-info lookup, removing dialog 3 and showing a long
 * toast. It holds only the activity it acts on.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869536_ac40a2e3b1$18 implements Runnable
{
    final Shoutcastradio_1608869536_ac40a2e3b1 activity;


    Shoutcastradio_1608869536_ac40a2e3b1$18(final Shoutcastradio_1608869536_ac40a2e3b1 activity)
    {
        this.activity = activity;
    }


    @Override
    public final void run()
    {
        // Dialog 3 is removed and dialog 2 is not shown. Only the toast tells the user about the
        // failure.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
