/*
 * Clears dialog 3 and shows the unable_to_get_track_info string in a long toast, changing no
 * activity fields and leaving ready untouched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable {
	final ShoutcastradioPlayerActivity activity;

  ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
