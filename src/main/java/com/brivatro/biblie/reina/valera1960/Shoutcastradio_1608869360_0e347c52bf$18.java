/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869360_0e347c52bf$18 implements Runnable {
	final Shoutcastradio_1608869360_0e347c52bf outer;
	
	Shoutcastradio_1608869360_0e347c52bf$18(final Shoutcastradio_1608869360_0e347c52bf activity) {
		super();
		this.outer = activity;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		// The activity serves as the toast's context.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
