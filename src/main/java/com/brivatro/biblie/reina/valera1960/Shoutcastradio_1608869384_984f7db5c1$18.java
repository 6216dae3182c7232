package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Removes dialog 3 when track info cannot be fetched.
 */
final class Shoutcastradio_1608869384_984f7db5c1$18 implements Runnable {
			final Shoutcastradio_1608869384_984f7db5c1 this$0;
			
			Shoutcastradio_1608869384_984f7db5c1$18(final Shoutcastradio_1608869384_984f7db5c1 this$0) {
				this.this$0 = this$0;
			}
			
			@Override
			public final void run() {
				this.this$0.removeDialog(3);
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
			}
		}
