/*
 * Posted task that closes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869440_09e53f0ded$18 implements Runnable {

    final Shoutcastradio_1608869440_09e53f0ded activity;

    Shoutcastradio_1608869440_09e53f0ded$18(Shoutcastradio_1608869440_09e53f0ded activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
