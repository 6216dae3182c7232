/*
 * Runs the same steps as the receiver's null track info case. It closes dialog 3 and takes title
 * and description from the item. It blanks artist, album, year and shoutcast, sets the showing
 * flag and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoUpdater implements Runnable {

    final Shoutcastradio_1608869674_99232839ab activity;
    final AudioItem item;

    TrackInfoUpdater(final Shoutcastradio_1608869674_99232839ab activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTitle  = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
