/*
 * Shows track info for one item when no looked-up data is available. It removes dialog 3, resets
 * the activity's track info, takes the title and description from the item, and clears artist,
 * album, year and Shoutcast. It then updates the views, marks track info as showing and opens
 * dialog 2, the same steps the $16 callback takes for a null response.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865536_d29272f30a$17 implements Runnable {
    final Shoutcastradio_1608865536_d29272f30a activity;
    final AudioItem item;

    Shoutcastradio_1608865536_d29272f30a$17(Shoutcastradio_1608865536_d29272f30a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865536_d29272f30a.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1608865536_d29272f30a.updateTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1608865536_d29272f30a.refreshTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
