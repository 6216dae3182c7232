package com.brivatro.biblie.reina.valera1960;

/**
 * Closes dialog 3, fills the track-info fields and shows dialog 2. Title and description always
 * come from the track itself.
 */
final class Shoutcastradio_1608869284_71064e970c$16 implements InfoCallback {
	final Shoutcastradio_1608869284_71064e970c this$0;
	final AudioItem val$track;

	Shoutcastradio_1608869284_71064e970c$16(Shoutcastradio_1608869284_71064e970c shoutcastradio, AudioItem audioitem) {
		this$0 = shoutcastradio;
		val$track = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		this$0.trackInfoTitle = val$track.title;
		// A null trackinfo gives empty strings rather than nulls for artist, album and year.
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		// This callback always clears the shoutcast field.
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$track.description;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

}
