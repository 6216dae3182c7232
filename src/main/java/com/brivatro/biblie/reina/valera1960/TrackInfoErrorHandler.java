/*
 * Runnable that removes dialog 3 from the activity and then shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorHandler implements Runnable {
	//	members
	final Shoutcastradio_1608865176_26ad4aab25 activity;
	//	implements constructor
	TrackInfoErrorHandler(Shoutcastradio_1608865176_26ad4aab25 activity) {
		this.activity = activity;
	}
	//	public method
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
