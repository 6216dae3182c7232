/*
 * Fills the outer activity's track-info fields from a TrackInfo result for one AudioItem and then
 * shows dialog 2, after first removing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869216_3db22ef2c1$16 implements InfoCallback {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    final AudioItem item;

    Shoutcastradio_1608869216_3db22ef2c1$16(Shoutcastradio_1608869216_3db22ef2c1 outerObject, AudioItem audioItem) {
        outer = outerObject;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo musicinfo) {
        // removeDialog discards dialog 3 rather than only hiding it.
        outer.removeDialog(3);
        outer.trackInfoTitle = item.title;
        // A null result still shows the dialog. Artist, album and year become empty strings, while
        // title and description come from the item.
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
        // Cleared on every call, whether or not a result arrived.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.showingTrackInfo = true;
        // Comes last so the dialog reads the fields set above.
        outer.showDialog(2);
    }
}
