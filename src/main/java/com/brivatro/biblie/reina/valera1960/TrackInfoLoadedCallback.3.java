package com.brivatro.biblie.reina.valera1960;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Shoutcastradio_1608869635_2f494c4800 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(final Shoutcastradio_1608869635_2f494c4800 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3, fills the track info fields from item and trackInfo, then shows dialog
        // 2.
        activity.removeDialog(3);
        activity.resetTrackInfoFields();
        activity.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year. Title and description always come from
        // the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshTrackInfoView();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
