/*
 * Receives track info for one audio item and shows it. It removes dialog 3, enables the controls,
 * copies the item's title and description together with the artist, album and year into the
 * activity's fields, starts the reader service, then refreshes and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869463_2a18b36784$16 implements InfoCallback {
	
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.enableControls();
        activity.trackInfoTitle = audioItem.title;
        // A null trackInfo still leads to the dialog, but with artist, album and year blank.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = ""; //For reset.
        activity.trackInfoDescription = audioItem.description;
        // All fields are set before refreshTrackInfo and showDialog(2) run.
        activity.startTrackInfoReaderService();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }

    private final Shoutcastradio_1608869463_2a18b36784 activity;
    private AudioItem audioItem;
    Shoutcastradio_1608869463_2a18b36784$16(Shoutcastradio_1608869463_2a18b36784 activity, AudioItem audioItem) {
    	this.activity = activity;
    	this.audioItem = audioItem;
    };
}
