package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoFetcher.TrackListener {

	final ShoutcastradioActivity this$0;
	
	final AudioItem val$item;
	
	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		ShoutcastradioActivity.prepareTrackInfo(this$0, val$item, streaminfo);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 record the message. Every other code is ignored.
		if (i == -3 || i == -1)
			this$0.streamError = s;
	}
}
