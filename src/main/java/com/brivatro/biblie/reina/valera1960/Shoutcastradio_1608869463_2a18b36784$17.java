/*
 * Runnable for when no track info is available. It removes dialog 3, enables the controls, and
 * fills the activity's track fields from the audio item alone before starting the reader service
 * and showing dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

// Shows the track info dialog with only the audio item's own details.
final class Shoutcastradio_1608869463_2a18b36784$17 implements Runnable {
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.enableControls();
        activity.trackInfoTitle = audioItem.title;
        // Artist, album, year and the shoutcast field are always blank here, while the
        // InfoCallback version takes them from a TrackInfo.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.startTrackInfoReaderService();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }
    private final Shoutcastradio_1608869463_2a18b36784 activity;
    private AudioItem audioItem;
	Shoutcastradio_1608869463_2a18b36784$17(Shoutcastradio_1608869463_2a18b36784 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	};
}
