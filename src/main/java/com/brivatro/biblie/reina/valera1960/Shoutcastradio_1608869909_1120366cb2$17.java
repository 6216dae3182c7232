/*
 * Runnable that fills the activity's track info fields from the item, using its title and
 * description and blanking artist, album, year and shoutcast, then removes dialog 3 and shows
 * dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869909_1120366cb2$17 implements Runnable {
	
	final Shoutcastradio_1608869909_1120366cb2 activity;
	private final AudioItem item;
	
	Shoutcastradio_1608869909_1120366cb2$17(Shoutcastradio_1608869909_1120366cb2 activityRef, AudioItem streamItem) {
		activity = activityRef;
		item = streamItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The flag is set before showDialog(2) is called.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
