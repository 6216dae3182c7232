/*
 * Tells the user, through a long toast showing the unable_to_get_track_info string, that track
 * info could not be shown; it holds only the activity, which also serves as the toast's context.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865368_c6da3285cc$18 implements Runnable
{
    final Shoutcastradio_1608865368_c6da3285cc activity;
    
    Shoutcastradio_1608865368_c6da3285cc$18(final Shoutcastradio_1608865368_c6da3285cc activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
