/*
 * Clears the artist, album, year and shoutcast fields and keeps the item's title and description.
 * It follows the same steps as AudioItemInfoCallback with a null result: remove dialog 3, stop the
 * request, fill the fields, update, set the flag, refresh the views and show dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Shows only the item's title and description.
 */
final class ClearTrackInfoTask implements Runnable {
	final ShoutcastradioActivity activity;
	final AudioItem item;
	
	ClearTrackInfoTask(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		ShoutcastradioActivity.stopTrackInfoRequest(activity);

		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		ShoutcastradioActivity.updateTrackInfo(activity);
		
		activity.showingTrackInfo = true;
		ShoutcastradioActivity.refreshViews(activity);
		activity.showDialog(2);
	}
}
