/*
 * Handles a finished track-info lookup for an AudioItem. It removes dialog 3 and stops the pending
 * request, writes the title, artist, album, year and description into the activity's shared
 * fields, then refreshes the views and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

/** Call-back that shows the track info of an {@link AudioItem}. */
final class AudioItemInfoCallback implements InfoCallback {
	final ShoutcastradioActivity activity;
	final AudioItem item;
	
	AudioItemInfoCallback(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		ShoutcastradioActivity.stopTrackInfoRequest(activity);
		activity.trackInfoTitle = item.title;
		// A null result still shows the item's title and description; only the artist, album and
		// year fall back to empty strings.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		ShoutcastradioActivity.updateTrackInfo(activity);
		activity.showingTrackInfo = true;
		ShoutcastradioActivity.refreshViews(activity);
		activity.showDialog(2);
	}
}
