/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869284_71064e970c$18 implements Runnable {
	final Shoutcastradio_1608869284_71064e970c activity;

	Shoutcastradio_1608869284_71064e970c$18(Shoutcastradio_1608869284_71064e970c shoutcastradio) {
		activity = shoutcastradio;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
