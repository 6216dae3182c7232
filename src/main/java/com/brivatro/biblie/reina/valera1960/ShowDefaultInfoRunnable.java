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
        Shoutcastradio_1608869216_3db22ef2c1.access$4700(outer);
        Shoutcastradio_1608869216_3db22ef2c1.access$4900(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608869216_3db22ef2c1.access$4500(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
