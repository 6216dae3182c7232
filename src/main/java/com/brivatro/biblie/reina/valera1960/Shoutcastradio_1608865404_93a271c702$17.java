package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$17
	implements Runnable
{
	final Shoutcastradio_1608865404_93a271c702 this$0;
	final AudioItem val$item;

	Shoutcastradio_1608865404_93a271c702$17(Shoutcastradio_1608865404_93a271c702 thisX, AudioItem audioitem)
	{
		this$0 = thisX;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		// Fallback with no track info that sets the same fields as the callback's null case, but
		// access$4900 runs here before the fields are set.
		this$0.removeDialog(3);
		Shoutcastradio_1608865404_93a271c702.access$4700(this$0);
		Shoutcastradio_1608865404_93a271c702.access$4900(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1608865404_93a271c702.access$4500(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
