package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_Radio_Player$18 implements Runnable {
    final Shoutcastradio_Radio_Player this$0;
    
    Shoutcastradio_Radio_Player$18 (Shoutcastradio_Radio_Player this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Failure path: dialog 2 is not shown and the track fields keep their previous values.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
