/*
 * Runnable that closes dialog 3, updates the play button and calls watchForAutoClose. It then
 * opens dialog 2 for one item using only its title and description.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Radio_Player$17 implements Runnable {
    final Shoutcastradio_Radio_Player activity;
    final AudioItem item;
    
    Shoutcastradio_Radio_Player$17 (Shoutcastradio_Radio_Player activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.playButtonState();
        activity.watchForAutoClose();
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are cleared so values left from a previous track don't
        // appear next to this item's title.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshCurrentBackgroundImage();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
