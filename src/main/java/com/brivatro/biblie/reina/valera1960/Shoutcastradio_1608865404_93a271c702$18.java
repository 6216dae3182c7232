/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865404_93a271c702$18
	implements Runnable
{
	final Shoutcastradio_1608865404_93a271c702 activity;

	Shoutcastradio_1608865404_93a271c702$18(Shoutcastradio_1608865404_93a271c702 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
