package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Removes the progress dialog and tells the user that the track info could
 * not be retrieved.
 */
final class TrackInfoErrorTask implements Runnable {

    final Shoutcastradio_1608869674_99232839ab activity;

    TrackInfoErrorTask(final Shoutcastradio_1608869674_99232839ab activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The dialog is removed before the toast, so the toast is not left under it.
        activity.removeDialog(3);
        Toast.makeText(activity,
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
