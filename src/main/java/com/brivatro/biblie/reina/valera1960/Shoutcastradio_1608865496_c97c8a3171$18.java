/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; $15 posts it through
 * runOnUiThread when stream info fails.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/** Reports that the track info could not be got. */
final class Shoutcastradio_1608865496_c97c8a3171$18 implements Runnable {
	final Shoutcastradio_1608865496_c97c8a3171 owner;

	Shoutcastradio_1608865496_c97c8a3171$18(Shoutcastradio_1608865496_c97c8a3171 activity)
	{
		this.owner = activity;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
