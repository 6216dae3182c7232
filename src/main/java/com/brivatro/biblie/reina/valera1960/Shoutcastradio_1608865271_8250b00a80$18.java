/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865271_8250b00a80$18 implements Runnable {

    Shoutcastradio_1608865271_8250b00a80$18(Shoutcastradio_1608865271_8250b00a80 shoutcastradio_1608865271_8250b00a80) {
        activity = shoutcastradio_1608865271_8250b00a80;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1608865271_8250b00a80 activity;
}
