/*
 * Runnable bound to one activity instance. When run, it removes that activity's track-info dialog
 * and then shows a long toast with the unable-to-get-track-info message.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865552_ebca4cbc56$18 implements Runnable {
    private final Shoutcastradio_1608865552_ebca4cbc56 activity;

    Shoutcastradio_1608865552_ebca4cbc56$18(Shoutcastradio_1608865552_ebca4cbc56 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Shoutcastradio_1608865552_ebca4cbc56.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
