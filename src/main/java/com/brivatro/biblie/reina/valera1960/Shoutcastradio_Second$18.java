package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Runs when track info cannot be fetched. It shows a long toast instead of the info dialog.
 */
final class Shoutcastradio_Second$18 implements Runnable {
	/** The outer class. */
	final Shoutcastradio_Second owner;

	/** Constructor. */
	Shoutcastradio_Second$18(
			Shoutcastradio_Second owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		// Dismiss the waiting dialog and show message
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
