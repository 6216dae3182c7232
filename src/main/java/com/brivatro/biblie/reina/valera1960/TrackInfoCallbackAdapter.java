/*
 * Copies the result of a track-info lookup for one item into the activity. It closes dialog 3,
 * ends the request, takes the title and URL from the item and the artist, album and genre from the
 * info, then refreshes the track display and controls and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoCallbackAdapter implements InfoCallback {
    final AudioItem item;
    final Shoutcastradio_1608865457_11cb40a847 activity;

    TrackInfoCallbackAdapter(Shoutcastradio_1608865457_11cb40a847 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865457_11cb40a847.finishInfoRequest(this.activity);
        this.activity.itemTitle = this.item.title;
        // A null result is treated as a lookup with no data, leaving the three fields empty rather
        // than null.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackNotes = "";
        this.activity.itemUrl = this.item.url;
        Shoutcastradio_1608865457_11cb40a847.updateTrackInfo(this.activity);
        this.activity.infoReady = true;
        Shoutcastradio_1608865457_11cb40a847.updateControls(this.activity);
        this.activity.showDialog(2);
    }
}
