/*
 * Handles a failed track-info request by removing dialog 3 from the activity and showing a long
 * toast with the unable_to_get_track_info string.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865288_10c7ef20cb$18 implements Runnable {
    final Shoutcastradio_1608865288_10c7ef20cb activity;

    Shoutcastradio_1608865288_10c7ef20cb$18(Shoutcastradio_1608865288_10c7ef20cb shoutcastradio_1608865288_10c7ef20cb) {
        this.activity = shoutcastradio_1608865288_10c7ef20cb;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
