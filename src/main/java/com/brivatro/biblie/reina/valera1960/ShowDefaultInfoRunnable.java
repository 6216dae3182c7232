/*
 * Runs on the given activity to dismiss dialog 3, fill its track-info fields from the item's title
 * and description with the other fields blank, mark track info as showing, then open dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowDefaultInfoRunnable implements Runnable {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    final AudioItem item;

    ShowDefaultInfoRunnable(Shoutcastradio_1608869216_3db22ef2c1 outerObject, AudioItem audioItem) {
        outer = outerObject;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
