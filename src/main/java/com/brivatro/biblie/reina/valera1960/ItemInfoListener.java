/*
 * Callback that fills the activity's track info fields when a lookup for one item finishes, then
 * removes dialog 3 and shows dialog 2. The title and description always come from the item.
 * Artist, album and genre come from the returned TrackInfo, or are set to empty strings when it is
 * null.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemInfoListener implements InfoCallback {
    final AudioItem item;
    final Shoutcastradio_1608865585_7b65d437ed activity;

    ItemInfoListener(Shoutcastradio_1608865585_7b65d437ed activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.onInfoLookupFinished();
        this.activity.infoTitle = this.item.title;
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is cleared on both paths, whatever the lookup returned.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.refreshTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
