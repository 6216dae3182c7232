/*
 * Fills the activity's track-info fields from one AudioItem and an optional TrackInfo, then
 * removes dialog 3 and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoDialogCallback implements InfoCallback {
	final Shoutcastradio_1608869884_333391f055 activity;
	final AudioItem item;
	
	TrackInfoDialogCallback(Shoutcastradio_1608869884_333391f055 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		// Title and description always come from the item, never from trackInfo.
		this.activity.trackInfoTitle = this.item.title;
		if (trackInfo != null)
		{
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		}
		else
		{
			// A null TrackInfo blanks artist, album and year, so no values from an earlier track
			// remain in the fields.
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
