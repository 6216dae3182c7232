/*
 * Handles a track info lookup for one audio item: it removes dialog 3, fills the activity's track
 * info fields and opens dialog 2 with showingTrackInfo set. Title and description come from the
 * item on both paths; artist, album and year come from the result.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608870148_bce4fd868f$16 implements InfoCallback {
    final Shoutcastradio_1608870148_bce4fd868f activity;
    final AudioItem item;

    Shoutcastradio_1608870148_bce4fd868f$16(Shoutcastradio_1608870148_bce4fd868f activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
