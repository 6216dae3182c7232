/*
 * Listener for one audio item's stream info request; it hands received stream info to the activity
 * with that item and keeps error text only for certain codes.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$15
	implements StreamInfoTask.TrackListener
{
	final Shoutcastradio_1608865404_93a271c702 activity;
	final AudioItem item;

	Shoutcastradio_1608865404_93a271c702$15(Shoutcastradio_1608865404_93a271c702 activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 store the message in lastErrorHtml; any other code is ignored.
		if (i == -3 || i == -1)
			activity.lastErrorHtml = s;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		Shoutcastradio_1608865404_93a271c702.access$3000(activity, item, streaminfo);
	}
}
