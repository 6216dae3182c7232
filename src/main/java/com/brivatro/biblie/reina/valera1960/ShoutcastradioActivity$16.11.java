/*
 * Handles a track info lookup by rebuilding the activity's track info fields from the audio item
 * and the optional TrackInfo, then replacing dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {
	ShoutcastradioActivity$16(ShoutcastradioActivity parent,
			AudioItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		parent.removeDialog(3);
		parent.clearTrackInfo();
		parent.trackInfoTitle = item.title;
		// A null result still shows the item's title and description, with artist, album and year
		// left blank.
		if (info != null) {
			parent.trackInfoArtist = info.artist;
			parent.trackInfoAlbum = info.album;
			parent.trackInfoYear = info.year;
		} else {
			parent.trackInfoArtist = "";
			parent.trackInfoAlbum = "";
			parent.trackInfoYear = "";
		}
		parent.trackInfoShoutcast = "";
		parent.trackInfoDescription = item.description;
		// Every field is assigned before this refresh, so it sees the new values.
		parent.updateTrackInfoFields();
		parent.showingTrackInfo = true;
		parent.hideTrackInfoDialog();
		parent.showDialog(2);
	}

	private final ShoutcastradioActivity parent;
	private final AudioItem item;
}
