/*
 * Runnable that removes dialog 3 and shows the activity a long toast saying track info could not
 * be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
	ShoutcastradioActivity$18(ShoutcastradioActivity parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.removeDialog(3);
		// Removes dialog 3 and shows an error toast.
		Toast.makeText(parent, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final ShoutcastradioActivity parent;
}
