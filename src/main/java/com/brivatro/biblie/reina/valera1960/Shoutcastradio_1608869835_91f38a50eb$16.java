/*
 * Receives track info for one bound audio item and fills the activity's track-info fields from the
 * item and the info. It then removes dialog 3 and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869835_91f38a50eb$16 implements InfoCallback {
    final Shoutcastradio_1608869835_91f38a50eb activity;
    final AudioItem audioItem;

    Shoutcastradio_1608869835_91f38a50eb$16(final Shoutcastradio_1608869835_91f38a50eb
                                                shoutcastRadioActivity, final AudioItem audioItem) {
        this.activity = shoutcastRadioActivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed first, so it is gone before dialog 2 opens at the end.
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null info gives empty strings rather than nulls for artist, album and year.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        // The shoutcast field is always cleared, and the title and description always come from
        // the audio item, whether or not info arrived.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
