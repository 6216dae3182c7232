package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the track's own title and description, with artist, album, year and shoutcast left empty.
 */
final class Shoutcastradio_1608869284_71064e970c$17 implements Runnable {
	final Shoutcastradio_1608869284_71064e970c this$0;
	final AudioItem val$track;

	Shoutcastradio_1608869284_71064e970c$17(Shoutcastradio_1608869284_71064e970c shoutcastradio, AudioItem audioitem) {
		this$0 = shoutcastradio;
		val$track = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.trackInfoTitle = val$track.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$track.description;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

}
