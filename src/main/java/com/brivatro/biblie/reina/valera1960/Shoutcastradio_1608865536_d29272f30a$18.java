package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865536_d29272f30a$18 implements Runnable {
    final Shoutcastradio_1608865536_d29272f30a activity;

    Shoutcastradio_1608865536_d29272f30a$18(Shoutcastradio_1608865536_d29272f30a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open behind the message.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
