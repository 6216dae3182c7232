/*
 * Callback that, once track details arrive, closes dialog 3, writes the item's title and
 * description plus the result's artist, album and year into the activity, then opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Fills the activity's track-info fields for one AudioItem, then shows dialog 2.
 */
final class Shoutcastradio_1608869384_984f7db5c1$16 implements InfoCallback {
	final Shoutcastradio_1608869384_984f7db5c1 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1608869384_984f7db5c1$16(final Shoutcastradio_1608869384_984f7db5c1 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.trackInfoTitle = this.item.title;
		// A null result still opens dialog 2, with artist, album and year set to empty strings
		// rather than left over from an earlier item.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		}
		else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
