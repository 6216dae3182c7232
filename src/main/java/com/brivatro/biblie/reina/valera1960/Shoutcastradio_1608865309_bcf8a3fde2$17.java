/*
 * Shows dialog 2 for one track with only its title and description filled in, blanking the other
 * trackInfo fields, after removing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865309_bcf8a3fde2$17 implements Runnable {
	final Shoutcastradio_1608865309_bcf8a3fde2 owner;
	final AudioItem track;

	Shoutcastradio_1608865309_bcf8a3fde2$17(Shoutcastradio_1608865309_bcf8a3fde2 activity, AudioItem audioitem) {
		owner = activity;
		track = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTitle = track.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = track.description;
		// The flag and fields are set before showDialog, so the dialog is built from this track's
		// values.
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
