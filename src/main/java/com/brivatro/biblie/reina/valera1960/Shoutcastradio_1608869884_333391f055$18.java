/*
 * Runnable that holds only the activity and uses it both to remove dialog 3 and as the Context for
 * a long toast.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869884_333391f055$18 implements Runnable {
	final Shoutcastradio_1608869884_333391f055 activity;
	
	Shoutcastradio_1608869884_333391f055$18(Shoutcastradio_1608869884_333391f055 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		// Dismisses dialog 3 and shows a toast.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
