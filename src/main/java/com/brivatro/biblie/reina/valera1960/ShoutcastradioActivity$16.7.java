/*
 * Fills the activity's track-info fields from a fetched TrackInfo and the captured item, refreshes
 * the views, then removes dialog 3 and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {

	final ShoutcastradioActivity activity;
	
	final AudioItem item;
	
	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		activity.removeDialog(3);
		ShoutcastradioActivity.clearTrackInfoState(activity);
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// rather than null.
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
		ShoutcastradioActivity.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		// Preparation runs here only after the fields are assigned and the views refreshed.
		ShoutcastradioActivity.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
