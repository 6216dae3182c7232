package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869360_0e347c52bf$16 implements InfoCallback {
	final Shoutcastradio_1608869360_0e347c52bf outer;
	final AudioItem item;
	
	Shoutcastradio_1608869360_0e347c52bf$16(final Shoutcastradio_1608869360_0e347c52bf activity, final AudioItem item) {
		super();
		this.outer = activity;
		this.item = item;
	}
	
	/**
	 * Fills the track fields from the retrieved info and shows the track info dialog.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// The dialog is closed before the track fields are filled.
		outer.removeDialog(3);
		outer.trackTitle = item.title;
		// With no track info, artist, album and year are cleared, so values from an earlier track
		// are not shown.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		}
		else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		// Always cleared, whether or not info came back.
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
