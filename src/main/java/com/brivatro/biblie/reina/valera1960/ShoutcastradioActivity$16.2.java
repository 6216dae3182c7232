/*
 * When track info arrives for an item, closes dialog 3, resets the activity's track state, fills
 * its fields from the item and the info, and then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {
    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        ShoutcastradioActivity.resetTrackState(this.outer);
        this.outer.trackTitle = this.item.title;
        if (info != null) {
            this.outer.infoTitle = info.title;
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
        } else {
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
        }
        this.outer.infoExtra = "";
        this.outer.itemUrl = this.item.url;
        ShoutcastradioActivity.updateTrackFields(this.outer);
        // Here the ready flag is set before prepareTrackDialog runs, after the fields are filled.
        this.outer.trackInfoReady = true;
        ShoutcastradioActivity.prepareTrackDialog(this.outer);
        this.outer.showDialog(2);
    }
}
