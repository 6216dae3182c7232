/*
 * Opens dialog 2 with only the item's name and URL, setting artist, title, album and details to
 * empty strings. It differs from the track-info handler in Shoutcastradio_1608865288_10c7ef20cb$16
 * in calling access$4900 before the fields are filled, rather than after infoReady is set.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865288_10c7ef20cb$17 implements Runnable {
    final Shoutcastradio_1608865288_10c7ef20cb activity;
    final AudioItem item;

    Shoutcastradio_1608865288_10c7ef20cb$17(Shoutcastradio_1608865288_10c7ef20cb shoutcastradio_1608865288_10c7ef20cb, AudioItem audioItem) {
        this.activity = shoutcastradio_1608865288_10c7ef20cb;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1608865288_10c7ef20cb.access$4700(this.activity);
        Shoutcastradio_1608865288_10c7ef20cb.access$4900(this.activity);
        this.activity.infoName = this.item.name;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoDetails = "";
        this.activity.infoUrl = this.item.url;
        Shoutcastradio_1608865288_10c7ef20cb.access$4500(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
