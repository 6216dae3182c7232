/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; it uses only
 * the activity it was built with.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869414_ba0e2f3ca8$18 implements Runnable {

    final Shoutcastradio_1608869414_ba0e2f3ca8 activity;

	Shoutcastradio_1608869414_ba0e2f3ca8$18(Shoutcastradio_1608869414_ba0e2f3ca8 activity) {
    	this.activity = activity;
    }
    
	@Override
    public final void run() {
    	activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
