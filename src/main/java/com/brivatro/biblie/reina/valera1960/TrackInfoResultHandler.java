/*
 * Callback that fills the activity's track-info fields from a TrackInfo result plus the
 * AudioItem's title and description, then updates the views and opens dialog 2 after removing
 * dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoResultHandler implements InfoCallback {
	//	members
	final AudioItem item;
	final Shoutcastradio_1608865176_26ad4aab25 activity;
	//	implements constructor
	TrackInfoResultHandler(Shoutcastradio_1608865176_26ad4aab25 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	//	public method
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		activity.removeDialog(3);
		Shoutcastradio_1608865176_26ad4aab25.resetTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		
		// A null TrackInfo gives empty artist, album and year, the same values TrackInfoFallback
		// uses.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else {
			activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1608865176_26ad4aab25.updateTrackViews(activity);
		activity.showingTrackInfo = true;
		// Unlike TrackInfoFallback, clearTrackInfo runs here after the views are updated rather
		// than before the fields are set.
		Shoutcastradio_1608865176_26ad4aab25.clearTrackInfo(activity);
		activity.showDialog(2);
	}
}
