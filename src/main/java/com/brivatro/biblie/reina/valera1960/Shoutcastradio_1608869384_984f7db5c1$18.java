/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869384_984f7db5c1$18 implements Runnable {
			final Shoutcastradio_1608869384_984f7db5c1 activity;
			
			Shoutcastradio_1608869384_984f7db5c1$18(final Shoutcastradio_1608869384_984f7db5c1 activity) {
				this.activity = activity;
			}
			
			@Override
			public final void run() {
				// No track-info fields are touched here, so whatever the activity held before
				// stays in place.
				this.activity.removeDialog(3);
				Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			}
		}
