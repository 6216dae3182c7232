/*
 * Fills the activity's track-info fields from an audio item alone, with no looked-up metadata,
 * then replaces dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoRunnable implements Runnable {
    
    final Shoutcastradio_1608865344_7ebe60f9db activity;
    final AudioItem audioItem;
    
	ShowTrackInfoRunnable(Shoutcastradio_1608865344_7ebe60f9db activity, 
			AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
        // Only title and description come from the item, and the rest are set to "".
		activity.trackInfoTitle = audioItem.title;
		activity.trackInfoArtist = 
				activity.trackInfoAlbum = 
				activity.trackInfoYear = 
				activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		// The fields are filled before showDialog(2), so the dialog shows these values.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
