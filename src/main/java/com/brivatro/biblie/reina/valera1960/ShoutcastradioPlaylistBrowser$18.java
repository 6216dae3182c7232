/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioPlaylistBrowser$18 implements Runnable {
	final ShoutcastradioPlaylistBrowser outer;

	ShoutcastradioPlaylistBrowser$18(ShoutcastradioPlaylistBrowser browser) {
		this.outer = browser;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// The outer browser serves as the toast's context.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
