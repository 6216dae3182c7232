/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying track info could not
 * be fetched.
 */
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
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
