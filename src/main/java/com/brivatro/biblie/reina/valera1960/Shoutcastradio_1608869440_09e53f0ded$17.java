/*
 * Posted task that swaps dialog 3 for dialog 2, showing only the item's title and description;
 * artist, album, year and the Shoutcast field are set to empty strings.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869440_09e53f0ded$17 implements Runnable {

    final Shoutcastradio_1608869440_09e53f0ded activity;
    final AudioItem item;

    Shoutcastradio_1608869440_09e53f0ded$17(Shoutcastradio_1608869440_09e53f0ded activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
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

        // Set before showDialog so the flag is already true when the dialog is created.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
