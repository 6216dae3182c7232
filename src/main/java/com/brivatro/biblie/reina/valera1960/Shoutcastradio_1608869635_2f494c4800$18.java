/*
 * Runnable for a failed track info lookup. It closes the getting-track-info dialog and shows a
 * long toast saying the track info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869635_2f494c4800$18 implements Runnable {
    final Shoutcastradio_1608869635_2f494c4800 activity;

    Shoutcastradio_1608869635_2f494c4800$18(final Shoutcastradio_1608869635_2f494c4800 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(Shoutcastradio_1608869635_2f494c4800.DIALOG_GETTING_TRACK_INFO);
        // Closes dialog 3 first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
