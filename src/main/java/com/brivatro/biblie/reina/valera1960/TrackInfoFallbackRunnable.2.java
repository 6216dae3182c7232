/*
 * Runnable that removes dialog 3, fills the player's track-info fields from the AudioItem's title
 * and description only, marks track info as showing and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoFallbackRunnable implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_Player.access$4700(outer);
        Shoutcastradio_Player.access$4900(outer);
        outer.trackInfoTitle = audioItem.title;
        // Artist, album, year and shoutcast are set to empty strings, so values from an earlier
        // track do not remain.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        Shoutcastradio_Player.access$4500(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    TrackInfoFallbackRunnable(Shoutcastradio_Player activity, AudioItem pAudioItem) {
        outer = activity;
        audioItem = pAudioItem;
    }

    final AudioItem audioItem;
    final Shoutcastradio_Player outer;
}
