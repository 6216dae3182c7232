package com.brivatro.biblie.reina.valera1960;

final class ItemInfoRunnable implements Runnable {
    private final Shoutcastradio_1608865552_ebca4cbc56 activity;
    final AudioItem item;

    ItemInfoRunnable(Shoutcastradio_1608865552_ebca4cbc56 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills in only the item's title and description. The other fields are blanked, and the
        // refresh runs before showingTrackInfo is set.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.refreshTrackInfoState();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
