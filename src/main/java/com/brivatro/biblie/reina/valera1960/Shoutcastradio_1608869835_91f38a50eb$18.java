/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, with the
 * activity as the toast's context.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869835_91f38a50eb$18 implements Runnable {
    final Shoutcastradio_1608869835_91f38a50eb activity;

    Shoutcastradio_1608869835_91f38a50eb$18(
            final Shoutcastradio_1608869835_91f38a50eb shoutcastRadioActivity) {
        this.activity = shoutcastRadioActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
