/*
 * Opens the activity's track-info dialog straight from an audio item, with no lookup. It closes
 * the progress dialog, stores the item's fields on the activity and shows the info dialog.
 */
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
        // Fills in only the item's title and description. The other fields are blanked.
        this.activity.removeDialog(Shoutcastradio_1608865552_ebca4cbc56.DIALOG_GETTING_TRACK_INFO);
        // Title and description are copied from the item as they are, so a null in the item
        // reaches the activity unchanged.
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Shoutcastradio_1608865552_ebca4cbc56.DIALOG_TRACK_INFO);
    }
}
