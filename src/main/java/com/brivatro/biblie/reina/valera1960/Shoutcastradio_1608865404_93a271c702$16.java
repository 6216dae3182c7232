package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865404_93a271c702$16
	implements InfoCallback
{
	final Shoutcastradio_1608865404_93a271c702 this$0;
	final AudioItem val$item;

	Shoutcastradio_1608865404_93a271c702$16(Shoutcastradio_1608865404_93a271c702 thisX, AudioItem audioitem)
	{
		this$0 = thisX;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before any field is set; dialog 2 is shown only after all are
		// filled.
		this$0.removeDialog(3);
		Shoutcastradio_1608865404_93a271c702.access$4700(this$0);
		this$0.trackInfoTitle = val$item.title;

		// A null result clears artist, album and year so no values from an earlier item show.
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		}
		else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}

		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1608865404_93a271c702.access$4500(this$0);
		this$0.showingTrackInfo = true;
		Shoutcastradio_1608865404_93a271c702.access$4900(this$0);
		this$0.showDialog(2);
	}
}
