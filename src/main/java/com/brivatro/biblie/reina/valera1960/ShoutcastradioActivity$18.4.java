package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

    final ShoutcastradioActivity activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Dialog 3 is dismissed first so that it does not stay open behind the message.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ShoutcastradioActivity$18(ShoutcastradioActivity activity)
    {
        this.activity = activity;
    }
}
