/*
 * Fills the activity's track info from a lookup result and shows it. Dialog 3 is removed first;
 * the title and description come from the item, and artist, album and year come from the response,
 * or become empty strings when it is null. The Shoutcast field is always cleared. The views are
 * updated before showingTrackInfo is set, and dialog 2 is shown last.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865536_d29272f30a$16 implements InfoCallback {
    final Shoutcastradio_1608865536_d29272f30a activity;
    final AudioItem item;

    Shoutcastradio_1608865536_d29272f30a$16(Shoutcastradio_1608865536_d29272f30a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo response) {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865536_d29272f30a.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (response != null) {
            this.activity.trackInfoArtist = response.artist;
            this.activity.trackInfoAlbum = response.album;
            this.activity.trackInfoYear = response.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1608865536_d29272f30a.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1608865536_d29272f30a.refreshTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
