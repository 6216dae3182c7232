/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final optimized outer;

	TrackInfoErrorToast(optimized activity)
	{
		outer = activity;
	}

	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
