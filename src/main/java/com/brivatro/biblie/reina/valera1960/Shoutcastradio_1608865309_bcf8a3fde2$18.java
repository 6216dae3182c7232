/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865309_bcf8a3fde2$18 implements Runnable {
	final Shoutcastradio_1608865309_bcf8a3fde2 owner;

	Shoutcastradio_1608865309_bcf8a3fde2$18(Shoutcastradio_1608865309_bcf8a3fde2 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
