package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$15
	implements StreamInfoTask.TrackListener
{
	final Shoutcastradio_1608865404_93a271c702 this$0;
	final AudioItem val$item;

	Shoutcastradio_1608865404_93a271c702$15(Shoutcastradio_1608865404_93a271c702 thisX, AudioItem audioitem)
	{
		this$0 = thisX;
		val$item = audioitem;
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 keep the text, in lastErrorHtml; other codes are ignored.
		if (i == -3 || i == -1)
			this$0.lastErrorHtml = s;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		Shoutcastradio_1608865404_93a271c702.access$3000(this$0, val$item, streaminfo);
	}
}
