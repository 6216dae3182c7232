/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string instead of the track info.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869463_2a18b36784$18 implements Runnable {
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    private final Shoutcastradio_1608869463_2a18b36784 activity;
	Shoutcastradio_1608869463_2a18b36784$18(Shoutcastradio_1608869463_2a18b36784 activity) {
		super();
		this.activity = activity;
	};
}
