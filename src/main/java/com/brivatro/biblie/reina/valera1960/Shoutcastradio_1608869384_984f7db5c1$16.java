package com.brivatro.biblie.reina.valera1960;

/**
 * Fills this$0's track-info fields for one AudioItem, then shows dialog 2.
 */
final class Shoutcastradio_1608869384_984f7db5c1$16 implements InfoCallback {
	final Shoutcastradio_1608869384_984f7db5c1 this$0;
	
	final AudioItem val$item;
	
	Shoutcastradio_1608869384_984f7db5c1$16(final Shoutcastradio_1608869384_984f7db5c1 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.trackInfoTitle = this.val$item.title;
		// A null trackInfo blanks artist, album and year, so values from an earlier item never
		// carry over.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.showingTrackInfo = true;
		// All fields are assigned before showDialog(2).
		this.this$0.showDialog(2);
	}
}
