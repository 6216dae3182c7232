package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865217_6bd97e65c9$18
    implements Runnable
{
    final Shoutcastradio_1608865217_6bd97e65c9 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // On this path dialog 3 is removed and dialog 2 is never shown.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1608865217_6bd97e65c9$18(Shoutcastradio_1608865217_6bd97e65c9 activity)
    {
        this.activity = activity;
    }
}
