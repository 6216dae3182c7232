package com.brivatro.biblie.reina.valera1960;

final class TrackInfoListener implements InfoCallback {
    
    final Shoutcastradio_1608865344_7ebe60f9db activity;
    final AudioItem audioItem;
    
    TrackInfoListener(Shoutcastradio_1608865344_7ebe60f9db activity, 
    		AudioItem audioItem) {
            this.activity = activity;
            this.audioItem = audioItem;
    }

    @Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        // Every track field is set. A null trackInfo gives empty artist, album and year, and the
        // shoutcast field is always blank.
        activity.removeDialog(3);
        activity.trackInfoTitle = audioItem.title;
        if (trackInfo != null) {
            activity.trackInfoArtist    = trackInfo.artist;
            activity.trackInfoAlbum     = trackInfo.album;
            activity.trackInfoYear      = trackInfo.year;
        } else {
            activity.trackInfoArtist    = "";
            activity.trackInfoAlbum     = "";
            activity.trackInfoYear      = "";
        }
        activity.trackInfoShoutcast    = "";
        activity.trackInfoDescription = audioItem.description;
        // The fields are filled before showDialog(2), so the dialog shows these values.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}
}
