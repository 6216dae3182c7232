/*
 * Runnable that fills the activity's track-info fields from the AudioItem alone. It takes the
 * title and description from the item and leaves artist, album, year and shoutcast text empty. It
 * then updates the track views, marks track info as showing, and opens dialog 2 after removing
 * dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoFallback implements Runnable {
	//	members
	final AudioItem item;
	final Shoutcastradio_1608865176_26ad4aab25 activity;
	//	implements constructor
	TrackInfoFallback(Shoutcastradio_1608865176_26ad4aab25 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	//	public method
	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1608865176_26ad4aab25.resetTrackInfo(activity);
		Shoutcastradio_1608865176_26ad4aab25.clearTrackInfo(activity);
		
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1608865176_26ad4aab25.updateTrackViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
