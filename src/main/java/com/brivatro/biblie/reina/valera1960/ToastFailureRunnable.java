/*
 * Runnable that removes dialog 3 on the given player activity and shows a long toast saying that
 * track information could not be obtained.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ToastFailureRunnable implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // No track-info fields are changed.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ToastFailureRunnable(Shoutcastradio_Player activity) {
        outer = activity;
    }

    final Shoutcastradio_Player outer;
}
