/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity outer;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this.outer = activity;
    }

    /**
     * No track fields are changed and dialog 2 is not shown.
     */
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
