package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
final class ShoutcastradioActivity$18 implements Runnable {

    final ShoutcastradioActivity activity;

    ShoutcastradioActivity$18(ShoutcastradioActivity shoutcastradio) {

        this.activity = shoutcastradio;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
