/*
 * Fills the outer activity's track-info fields for one item from a TrackInfo result and then shows
 * dialog 2 after removing dialog 3. Station name and URL always come from the item, while the
 * comment field is always blank.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoCallback
    implements InfoCallback
{

    ShowTrackInfoCallback(Shoutcastradio_1608869510_1014697f82 shoutcastradio_1608869510_1014697f82, AudioItem item)
    {
        this.outer = shoutcastradio_1608869510_1014697f82;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1608869510_1014697f82.access$4700(outer);
        outer.trackInfoStation = item.name;
        // With a null result, artist, title and album become empty strings, so the dialog shows
        // only the station and URL.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoTitle = trackInfo.title;
            outer.trackInfoAlbum = trackInfo.album;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoTitle = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        Shoutcastradio_1608869510_1014697f82.access$4500(outer);
        // Here access$4900 runs after the fields and the visible flag are set, unlike in
        // ShowTrackInfoTask, where it runs before them.
        outer.trackInfoVisible = true;
        Shoutcastradio_1608869510_1014697f82.access$4900(outer);
        outer.showDialog(2);
    }

    final Shoutcastradio_1608869510_1014697f82 outer;
    final AudioItem item;
}
