/*
 * Runnable that removes dialog 3 and shows dialog 2 with track info built only from the given
 * item. The title and description come from the item, and artist, album, genre and comment are
 * blanked.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemFallbackTask implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1608865585_7b65d437ed activity;

    ItemFallbackTask(Shoutcastradio_1608865585_7b65d437ed activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.onInfoLookupFinished();
        this.activity.resetTrackInfoDialog();
        this.activity.infoTitle = this.item.title;
        // Empty strings, not null, replace whatever values an earlier item left in these fields.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.refreshTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
