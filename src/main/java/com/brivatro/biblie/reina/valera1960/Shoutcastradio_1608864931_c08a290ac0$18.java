/*
 * Runnable holding only the activity it was built with; because Toast needs a thread with a
 * Looper, it is meant to run on the main thread rather than a worker.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608864931_c08a290ac0$18
    implements Runnable
{

    final Shoutcastradio_1608864931_c08a290ac0 activity;

    Shoutcastradio_1608864931_c08a290ac0$18(Shoutcastradio_1608864931_c08a290ac0 shoutcastradio_1608864931_c08a290ac0)
    {
        activity = shoutcastradio_1608864931_c08a290ac0;
    }

    @Override
    public final void run()
    {
        // Removes dialog 3 and shows a toast.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
