/*
 * Reports a failed track-info request on the activity by removing dialog 3 and then showing a long
 * toast with the unable-to-get-track-info message.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ErrorRunnable implements Runnable {
    final Shoutcastradio_1608865457_11cb40a847 activity;

    ErrorRunnable(Shoutcastradio_1608865457_11cb40a847 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
