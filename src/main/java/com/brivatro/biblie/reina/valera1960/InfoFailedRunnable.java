/*
 * Runs on the given activity to dismiss dialog 3 and show a long toast saying that track info
 * could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class InfoFailedRunnable implements Runnable {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    InfoFailedRunnable(Shoutcastradio_1608869216_3db22ef2c1 outerObject) { outer = outerObject; }
    @Override
    public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
