/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final ShoutcastradioActivity activity;
	
	TrackInfoErrorTask(ShoutcastradioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
