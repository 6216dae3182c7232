/*
 * Callback that removes dialog 3, fills the player's track-info fields from the AudioItem plus an
 * optional TrackInfo, marks track info as showing and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoLoadedCallback implements InfoCallback
{
    @Override
    public final void onTrackInfo(TrackInfo ti)
    {
        outer.removeDialog(3);
        Shoutcastradio_Player.access$4700(outer);
        outer.trackInfoTitle = audioItem.title;
        // A null TrackInfo blanks artist, album and year instead of reading them, so the dialog
        // still opens with the item's title and description.
        if (ti != null)
        {
            outer.trackInfoArtist = ti.artist;
            outer.trackInfoAlbum = ti.album;
            outer.trackInfoYear = ti.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        Shoutcastradio_Player.access$4500(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_Player.access$4900(outer);
        outer.showDialog(2);
    }

    TrackInfoLoadedCallback(Shoutcastradio_Player activity, AudioItem pAudioItem) {
        outer = activity;
        audioItem = pAudioItem;
    }

    final AudioItem audioItem;
    final Shoutcastradio_Player outer;
}
