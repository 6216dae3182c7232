/*
 * Fills the activity's track info fields from an item and a lookup result, then swaps dialog 3 for
 * dialog 2. A null result blanks artist, album and year.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoCallback implements InfoCallback {

	final Shoutcastradio_1608869909_1120366cb2 activity;
	final private AudioItem item;
	
	ShowTrackInfoCallback(Shoutcastradio_1608869909_1120366cb2 activityRef, AudioItem streamItem) {
		activity = activityRef;
		item = streamItem;
	}

	@Override
    public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.title;
		// Blanking on null keeps values from an earlier track out of the dialog.
		if(info != null)
		{
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear  = info.year;
		} 
		else
		{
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
