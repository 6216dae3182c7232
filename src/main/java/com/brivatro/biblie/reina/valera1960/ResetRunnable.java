/*
 * Shows bare item details when no track info is available. It closes dialog 3, ends the pending
 * info request, refreshes the controls, fills the activity's fields from the item alone, marks the
 * info as ready and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ResetRunnable implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1608865457_11cb40a847 activity;

    ResetRunnable(Shoutcastradio_1608865457_11cb40a847 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865457_11cb40a847.finishInfoRequest(this.activity);
        Shoutcastradio_1608865457_11cb40a847.updateControls(this.activity);
        this.activity.itemTitle = this.item.title;
        // Artist, album, genre and notes are cleared to empty strings so that values left from an
        // earlier item are not shown with this one.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackNotes = "";
        this.activity.itemUrl = this.item.url;
        Shoutcastradio_1608865457_11cb40a847.updateTrackInfo(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
