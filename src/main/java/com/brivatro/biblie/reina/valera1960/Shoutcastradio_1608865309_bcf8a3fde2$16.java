/*
 * Gets track info for one track, fills the owner's trackInfo fields, removes dialog 3 and shows
 * dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865309_bcf8a3fde2$16 implements InfoCallback {
	final Shoutcastradio_1608865309_bcf8a3fde2 owner;
	final AudioItem track;

	Shoutcastradio_1608865309_bcf8a3fde2$16(Shoutcastradio_1608865309_bcf8a3fde2 activity, AudioItem audioitem) {
		owner = activity;
		track = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		owner.removeDialog(3);
		owner.trackInfoTitle = track.title;
		// A null result blanks artist, album and year, so values left over from a previously shown
		// track don't appear.
		if (trackinfo != null) {
			owner.trackInfoArtist = trackinfo.artist;
			owner.trackInfoAlbum = trackinfo.album;
			owner.trackInfoYear = trackinfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The shoutcast field is always cleared, and title and description always come from the
		// track itself.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = track.description;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
