/*
 * Opens the track-info dialog for one item using only its title and description, with artist,
 * album, year and shoutcast blank, after closing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlaylistBrowser$17 implements Runnable {
	final ShoutcastradioPlaylistBrowser outer;
	final AudioItem item;

	ShoutcastradioPlaylistBrowser$17(ShoutcastradioPlaylistBrowser browser, AudioItem audioItem) {
		this.outer = browser;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.removeShowTrackInfoCallback();
		// Unlike the lookup callback, this path recreates the show-track-info callback before
		// filling the fields rather than after setup.
		this.outer.createShowTrackInfoCallback();
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.setupTrackInfoDialog();
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
