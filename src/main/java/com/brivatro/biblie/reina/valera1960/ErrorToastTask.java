package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ErrorToastTask implements Runnable {
    final Shoutcastradio_1608865585_7b65d437ed activity;

    ErrorToastTask(Shoutcastradio_1608865585_7b65d437ed activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
