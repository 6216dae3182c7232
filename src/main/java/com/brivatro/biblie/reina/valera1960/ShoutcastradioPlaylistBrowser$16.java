/*
 * Fills the outer browser's track-info fields from one item and a lookup result, then replaces
 * dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlaylistBrowser$16 implements InfoCallback {
	final ShoutcastradioPlaylistBrowser outer;
	final AudioItem item;

	ShoutcastradioPlaylistBrowser$16(ShoutcastradioPlaylistBrowser browser, AudioItem audioItem) {
		this.outer = browser;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		this.outer.removeShowTrackInfoCallback();
		this.outer.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// so values from an earlier item are not shown.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		// The show-track-info callback is removed before the fields change and recreated only
		// after setup, just before dialog 2 opens.
		this.outer.setupTrackInfoDialog();
		this.outer.showingTrackInfo = true;
		this.outer.createShowTrackInfoCallback();
		this.outer.showDialog(2);
	}
}
