/*
 * Handles a track-info lookup result: it dismisses dialog 3, resets the outer object's fields
 * through clearTrackInfo, fills them from the item and the result, then refreshes the views and
 * panel before showing dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoCallback
    implements InfoCallback
{

    final Shoutcastradio_1608869757_edcbe3548e outer;
    final AudioItem item;

    TrackInfoCallback(Shoutcastradio_1608869757_edcbe3548e shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null result still shows dialog 2, with empty artist, album and year beside the item's
        // title and description.
        if (info != null)
        {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoPanel();
        outer.showDialog(2);
    }
}
