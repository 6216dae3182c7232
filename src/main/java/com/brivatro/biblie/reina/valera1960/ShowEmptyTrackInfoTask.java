/*
 * Fills the outer object's track-info fields from the audio item alone, taking title and
 * description and leaving artist, album, year and the shoutcast field empty, then swaps dialog 3
 * for dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowEmptyTrackInfoTask implements Runnable
{

    final AudioItem item;
    final Shoutcastradio_1608869757_edcbe3548e outer;

    ShowEmptyTrackInfoTask(Shoutcastradio_1608869757_edcbe3548e shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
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
