package com.brivatro.biblie.reina.valera1960;

/** Shows the track info dialog for an audio item once its track info is known. */
final class Shoutcastradio_1608865496_c97c8a3171$16 implements InfoCallback {
	final Shoutcastradio_1608865496_c97c8a3171 owner;
	final AudioItem		audioItem;			// The AudioItem whose track info is shown

	Shoutcastradio_1608865496_c97c8a3171$16(Shoutcastradio_1608865496_c97c8a3171 activity, AudioItem item)
	{
		this.owner = activity;
		audioItem = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.trackInfoTitle = audioItem.title;
		// A null trackInfo still opens the dialog, with artist, album and year empty. The title
		// and description always come from the audio item.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		owner.showingTrackInfo = true;
		// All fields are set before showDialog(2), so the dialog reads current values.
		owner.showDialog(2);
	}
}
