/*
 * Shows track info for one item with no lookup data: it removes dialog 3, takes title and
 * description from the item, blanks artist, album, year and the Shoutcast field, marks track info
 * as showing, and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869414_ba0e2f3ca8$17 implements Runnable {

    final Shoutcastradio_1608869414_ba0e2f3ca8 activity;

	final AudioItem item;
	
	Shoutcastradio_1608869414_ba0e2f3ca8$17(Shoutcastradio_1608869414_ba0e2f3ca8 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public final void run() {
    	activity.removeDialog(3);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
