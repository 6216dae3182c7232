/*
 * Removes dialog 3 and opens dialog 2 with only the item's title and description. Artist, album,
 * year and the shoutcast field are cleared so values left from an earlier lookup on the activity
 * do not show.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608870148_bce4fd868f$17 implements Runnable {
    final Shoutcastradio_1608870148_bce4fd868f activity;
    final AudioItem item;

    Shoutcastradio_1608870148_bce4fd868f$17(Shoutcastradio_1608870148_bce4fd868f activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
