/*
 * Closes dialog 3 and copies the item's title and description into the activity along with the
 * received artist, album and year. It then clears the shoutcast field, sets the showing flag and
 * opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Fills in the track info fields of the activity from the received track
 * info and shows the track info dialog.
 */
final class TrackInfoReceiver implements InfoCallback {

    final Shoutcastradio_1608869674_99232839ab activity;
    final AudioItem item;

    TrackInfoReceiver(final Shoutcastradio_1608869674_99232839ab activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTitle  = item.title;
        // A null track info gives empty strings for artist, album and year instead of copying
        // nulls.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum  = trackInfo.album;
            activity.trackInfoYear   = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum  = "";
            activity.trackInfoYear   = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
