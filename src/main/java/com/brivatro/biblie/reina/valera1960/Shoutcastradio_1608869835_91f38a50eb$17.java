/*
 * Fills the activity's track-info fields the same way the track-info callback does when it gets
 * null info. Only the item's title and description are set, then dialog 3 is removed and dialog 2
 * shown.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869835_91f38a50eb$17 implements Runnable {
    final Shoutcastradio_1608869835_91f38a50eb activity;
    final AudioItem audioItem;

    Shoutcastradio_1608869835_91f38a50eb$17(final Shoutcastradio_1608869835_91f38a50eb
                                                shoutcastRadioActivity, final AudioItem audioItem) {
        this.activity = shoutcastRadioActivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.audioItem.title;
        // Artist, album, year and shoutcast are set to empty strings, not null, so the dialog
        // shows blanks for them.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
