package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869582_69ece391d6$18 implements Runnable
{
    final Shoutcastradio_1608869582_69ece391d6 activity;

    Shoutcastradio_1608869582_69ece391d6$18(final Shoutcastradio_1608869582_69ece391d6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast in place of track info.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
