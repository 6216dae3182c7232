/*
 * Fills the outer activity's info fields when track info arrives, then swaps dialog 3 for dialog
 * 2. Title and description come from the audio item, and artist, album and genre from the track
 * info, or empty strings when it is null. The comment is cleared in both cases.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865133_0cc820a554$16 implements InfoCallback {
    final Shoutcastradio_1608865133_0cc820a554 outer;

    final AudioItem item;

    Shoutcastradio_1608865133_0cc820a554$16(Shoutcastradio_1608865133_0cc820a554 activity, AudioItem audioitem) {
        super();
        outer = activity;
        this.item = audioitem;
    }

    @Override
	public final void onTrackInfo(TrackInfo fileTrackInfo) {
        outer.removeDialog(3);
        Shoutcastradio_1608865133_0cc820a554.access$4700(outer);
        outer.infoTitle = item.title;
        
        if (fileTrackInfo != null) {
        	outer.infoArtist = fileTrackInfo.artist;
        	outer.infoAlbum = fileTrackInfo.album;
        	outer.infoGenre = fileTrackInfo.genre;
        }
        else {
        	outer.infoArtist = "";
        	outer.infoAlbum = "";
        	outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // infoDialogShown is set after the fields are filled and before dialog 2 is shown, with
        // the outer helpers called in this fixed order.
        Shoutcastradio_1608865133_0cc820a554.access$4500(outer);
        outer.infoDialogShown = true;
		Shoutcastradio_1608865133_0cc820a554.access$4900(outer);
		outer.showDialog(2);
    }

}
