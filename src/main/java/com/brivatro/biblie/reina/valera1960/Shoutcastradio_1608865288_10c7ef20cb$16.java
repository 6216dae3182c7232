/*
 * Handles a track-info result for one audio item by filling the activity's info fields and opening
 * dialog 2 after removing dialog 3. The name and URL always come from the item. Artist, title and
 * album come from the result, or are set to empty strings when the result is null, so the dialog
 * still opens.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865288_10c7ef20cb$16 implements InfoCallback {
    final Shoutcastradio_1608865288_10c7ef20cb activity;
    final AudioItem item;

    Shoutcastradio_1608865288_10c7ef20cb$16(Shoutcastradio_1608865288_10c7ef20cb shoutcastradio_1608865288_10c7ef20cb, AudioItem audioItem) {
        this.activity = shoutcastradio_1608865288_10c7ef20cb;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865288_10c7ef20cb.access$4700(this.activity);
        this.activity.infoName = this.item.name;
        // A null result still leads to the dialog, with only the item's name and URL filled in.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoDetails = "";
        this.activity.infoUrl = this.item.url;
        Shoutcastradio_1608865288_10c7ef20cb.access$4500(this.activity);
        // infoReady is set only after every info field has been filled.
        this.activity.infoReady = true;
        Shoutcastradio_1608865288_10c7ef20cb.access$4900(this.activity);
        this.activity.showDialog(2);
    }
}
