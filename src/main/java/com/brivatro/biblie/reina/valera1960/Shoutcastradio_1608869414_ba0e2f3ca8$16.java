/*
 * Fills the activity's track info fields for one item from a lookup result, removes dialog 3 and
 * opens dialog 2. A null result blanks artist, album and year; the Shoutcast field is always
 * blanked, and title and description come from the item.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869414_ba0e2f3ca8$16 implements InfoCallback {

    final Shoutcastradio_1608869414_ba0e2f3ca8 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1608869414_ba0e2f3ca8$16 (Shoutcastradio_1608869414_ba0e2f3ca8 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
    public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
