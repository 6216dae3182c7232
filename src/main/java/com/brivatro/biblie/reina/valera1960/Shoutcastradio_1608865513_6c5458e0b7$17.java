/*
 * Shows the track-info dialog for an AudioItem with only its title and description, clearing the
 * artist, album, year and shoutcast fields so nothing from an earlier lookup appears; the result
 * matches $16 when it gets no TrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865513_6c5458e0b7$17 implements Runnable
{
    final Shoutcastradio_1608865513_6c5458e0b7 activity;
    final AudioItem item;
    
    Shoutcastradio_1608865513_6c5458e0b7$17(final Shoutcastradio_1608865513_6c5458e0b7 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // removeDialog discards the progress dialog rather than only hiding it.
        this.activity.removeDialog(Shoutcastradio_1608865513_6c5458e0b7.DIALOG_TRACK_INFO_PROGRESS);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Shoutcastradio_1608865513_6c5458e0b7.DIALOG_SHOW_TRACK_INFO);
    }
}
