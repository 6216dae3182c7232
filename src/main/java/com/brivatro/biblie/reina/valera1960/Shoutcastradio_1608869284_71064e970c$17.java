/*
 * Shows track info using only the track's own title and description. It blanks artist, album, year
 * and the shoutcast field, then swaps dialog 3 for dialog 2 and sets showingTrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869284_71064e970c$17 implements Runnable {
	final Shoutcastradio_1608869284_71064e970c activity;
	final AudioItem track;

	Shoutcastradio_1608869284_71064e970c$17(Shoutcastradio_1608869284_71064e970c shoutcastradio, AudioItem audioitem) {
		activity = shoutcastradio;
		track = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = track.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.description;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
