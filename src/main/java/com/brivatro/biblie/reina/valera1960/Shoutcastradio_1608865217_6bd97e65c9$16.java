/*
 * Receives the result of a track-info lookup for one audio item, copies it into the activity's
 * track-info fields and shows dialog 2. The title and description always come from the item; a
 * null result still opens the dialog, with artist, album and year set to empty strings.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865217_6bd97e65c9$16
    implements InfoCallback
{
    final Shoutcastradio_1608865217_6bd97e65c9 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before any track field changes. Dialog 2 is shown only after the
        // fields are set.
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        if (info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path, whatever the lookup returned.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1608865217_6bd97e65c9$16(Shoutcastradio_1608865217_6bd97e65c9 activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
