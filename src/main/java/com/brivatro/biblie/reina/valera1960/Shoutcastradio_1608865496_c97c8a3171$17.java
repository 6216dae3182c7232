/*
 * Fills the owner's track info fields from the item, blanking artist, album, year and shoutcast,
 * sets showingTrackInfo, then removes dialog 3 first and shows dialog 2, like $16 does when no
 * track info is found.
 */
package com.brivatro.biblie.reina.valera1960;

/** Shows the track info dialog for an audio item without looked-up track details. */
final class Shoutcastradio_1608865496_c97c8a3171$17 implements Runnable {
	final Shoutcastradio_1608865496_c97c8a3171 owner;
	final AudioItem			audioItem;

	Shoutcastradio_1608865496_c97c8a3171$17(Shoutcastradio_1608865496_c97c8a3171 activity, AudioItem item)
	{
		this.owner = activity;
		audioItem = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
