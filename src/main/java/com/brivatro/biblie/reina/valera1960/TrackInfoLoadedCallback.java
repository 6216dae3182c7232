/*
 * Callback that closes dialog 3, then fills the activity's track-info fields: the title and
 * description come from the track, and the artist, album and year come from the TrackInfo when one
 * is delivered. It then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoLoadedCallback
    implements InfoCallback
{

    final Shoutcastradio_1608864915_110d03cf1f activity;
    final AudioItem track;

    TrackInfoLoadedCallback(Shoutcastradio_1608864915_110d03cf1f shoutcastradio_1608864915_110d03cf1f, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864915_110d03cf1f;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoTitle = track.title;
        // A null TrackInfo leaves artist, album and year blank, which matches what the fallback
        // runnable shows.
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always left blank on this path, so no earlier value carries over.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        // Set before showDialog, as in the fallback runnable.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
