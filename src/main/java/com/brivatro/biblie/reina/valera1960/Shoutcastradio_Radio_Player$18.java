/*
 * Runnable for a failed track-info lookup. It closes dialog 3 and shows a long toast with
 * unable_to_get_track_info, leaving the track-info fields unchanged.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_Radio_Player$18 implements Runnable {
    final Shoutcastradio_Radio_Player activity;
    
    Shoutcastradio_Radio_Player$18 (Shoutcastradio_Radio_Player activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
