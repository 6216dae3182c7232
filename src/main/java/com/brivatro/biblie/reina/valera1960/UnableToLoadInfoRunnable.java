/*
 * Removes dialog 3 on the activity and shows the unable_to_get_track_info string as a long toast.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class UnableToLoadInfoRunnable implements Runnable {
    
    final Shoutcastradio_1608865344_7ebe60f9db activity;

    UnableToLoadInfoRunnable(Shoutcastradio_1608865344_7ebe60f9db activity) { this.activity = activity; }

    @Override
	public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
	}
}
