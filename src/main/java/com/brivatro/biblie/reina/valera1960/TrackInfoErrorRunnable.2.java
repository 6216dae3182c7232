package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    private final Shoutcastradio_1608865552_ebca4cbc56 activity;

    TrackInfoErrorRunnable(Shoutcastradio_1608865552_ebca4cbc56 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
