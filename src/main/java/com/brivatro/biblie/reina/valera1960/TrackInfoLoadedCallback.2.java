package com.brivatro.biblie.reina.valera1960;

final class TrackInfoLoadedCallback implements InfoCallback {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    final AudioItem item;

    TrackInfoLoadedCallback(Shoutcastradio_1608869216_3db22ef2c1 outerObject, AudioItem audioItem) {
        outer = outerObject;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo musicinfo) {
        outer.removeDialog(3);
        Shoutcastradio_1608869216_3db22ef2c1.access$4700(outer);
        outer.trackInfoTitle = item.title;
        if (musicinfo != null) {
            outer.trackInfoArtist = musicinfo.artist;
            outer.trackInfoAlbum = musicinfo.album;
            outer.trackInfoYear = musicinfo.year;
        }
        else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1608869216_3db22ef2c1.access$4500(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_1608869216_3db22ef2c1.access$4900(outer);
        // Comes last so the dialog reads the fields set above.
        outer.showDialog(2);
    }
}
