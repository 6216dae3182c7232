/*
 * Runnable that removes dialog 3, shows dialog 2 with only the item's title and description, and
 * blanks the other track info fields.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {
	ShoutcastradioActivity$17(ShoutcastradioActivity parent,
			AudioItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void run() {
		parent.removeDialog(3);
		parent.clearTrackInfo();
		// Here hideTrackInfoDialog runs before the fields are filled, while the TrackInfo callback
		// calls it just before showDialog(2).
		parent.hideTrackInfoDialog();
		parent.trackInfoTitle = item.title;
		parent.trackInfoArtist = "";
		parent.trackInfoAlbum = "";
		parent.trackInfoYear = "";
		parent.trackInfoShoutcast = "";
		parent.trackInfoDescription = item.description;
		parent.updateTrackInfoFields();
		parent.showingTrackInfo = true;
		parent.showDialog(2);
	}

	private final ShoutcastradioActivity parent;
	private final AudioItem item;
}
