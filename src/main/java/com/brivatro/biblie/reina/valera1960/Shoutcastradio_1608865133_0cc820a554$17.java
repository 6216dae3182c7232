/*
 * Shows the info dialog for an audio item without track details: dialog 3 is removed, title and
 * description are copied from the item, artist, album, genre and comment are cleared, and dialog 2
 * is shown.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865133_0cc820a554$17 implements Runnable {
    final Shoutcastradio_1608865133_0cc820a554 outer;

    final AudioItem item;

    Shoutcastradio_1608865133_0cc820a554$17(Shoutcastradio_1608865133_0cc820a554 activity, AudioItem audioitem) {
        super();
        outer = activity;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1608865133_0cc820a554.access$4700(outer);
        // Unlike the track-info callback, both outer helpers run here before any field is set.
        Shoutcastradio_1608865133_0cc820a554.access$4900(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Shoutcastradio_1608865133_0cc820a554.access$4500(outer);
        outer.infoDialogShown = true;
        outer.showDialog(2);
    }

}
