package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869440_09e53f0ded$18 implements Runnable {

    final Shoutcastradio_1608869440_09e53f0ded this$0;

    Shoutcastradio_1608869440_09e53f0ded$18(Shoutcastradio_1608869440_09e53f0ded this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before the failure toast is shown.
        this$0.removeDialog(3);

        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
