/*
 * Runnable that closes dialog 3 and shows dialog 2 with track info built only from the track's own
 * title and description.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoFallbackRunnable
    implements Runnable
{

    final Shoutcastradio_1608864915_110d03cf1f activity;
    final AudioItem track;

    TrackInfoFallbackRunnable(Shoutcastradio_1608864915_110d03cf1f shoutcastradio_1608864915_110d03cf1f, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864915_110d03cf1f;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTitle = track.title;
        // These fields belong to the activity, so blanking them stops values from an earlier track
        // from showing in the dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        // Set before showDialog so the flag is already true while dialog 2 is shown.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
