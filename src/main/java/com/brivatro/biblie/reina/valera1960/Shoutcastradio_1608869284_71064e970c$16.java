/*
 * Fills the activity's track-info fields from the track and the lookup result, then removes dialog
 * 3, marks track info as showing and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869284_71064e970c$16 implements InfoCallback {
	final Shoutcastradio_1608869284_71064e970c activity;
	final AudioItem track;

	Shoutcastradio_1608869284_71064e970c$16(Shoutcastradio_1608869284_71064e970c shoutcastradio, AudioItem audioitem) {
		activity = shoutcastradio;
		track = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		activity.trackInfoTitle = track.title;
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else {
			// A null result blanks artist, album and year, so values from an earlier track are not
			// shown.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.description;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
