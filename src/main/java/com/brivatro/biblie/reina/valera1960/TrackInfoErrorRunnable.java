/*
 * Runnable that closes the activity's dialog 3 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    final Shoutcastradio_1608864915_110d03cf1f activity;

    TrackInfoErrorRunnable(Shoutcastradio_1608864915_110d03cf1f shoutcastradio_1608864915_110d03cf1f)
    {
        activity = shoutcastradio_1608864915_110d03cf1f;
    }

    @Override
    public final void run()
    {
        // removeDialog also discards the saved dialog, so a later showDialog(3) builds it again.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
