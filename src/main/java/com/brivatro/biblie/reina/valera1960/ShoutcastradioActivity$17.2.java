/*
 * Fills the activity's track fields from the item alone, leaving every info field empty, then
 * shows dialog 2 after closing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        ShoutcastradioActivity.resetTrackState(this.outer);
        // Unlike the info callback, prepareTrackDialog runs before the fields are filled, so it
        // sees the state just after resetTrackState.
        ShoutcastradioActivity.prepareTrackDialog(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.infoTitle = "";
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoExtra = "";
        this.outer.itemUrl = this.item.url;
        ShoutcastradioActivity.updateTrackFields(this.outer);
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
