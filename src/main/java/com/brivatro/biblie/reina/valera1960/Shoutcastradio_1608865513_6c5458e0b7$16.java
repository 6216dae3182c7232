/*
 * Fills the activity's track-info fields from an AudioItem and the returned TrackInfo, then swaps
 * the progress dialog for the track-info dialog.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865513_6c5458e0b7$16 implements InfoCallback
{
    final Shoutcastradio_1608865513_6c5458e0b7 activity;
    final AudioItem item;
    
    Shoutcastradio_1608865513_6c5458e0b7$16(final Shoutcastradio_1608865513_6c5458e0b7 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(Shoutcastradio_1608865513_6c5458e0b7.DIALOG_TRACK_INFO_PROGRESS);
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo blanks artist, album and year, so values from an earlier lookup do not
        // show and the dialog falls back to the item's title and description.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        // The fields and showingTrackInfo are all set before showDialog, which builds the dialog
        // from them.
        this.activity.showDialog(Shoutcastradio_1608865513_6c5458e0b7.DIALOG_SHOW_TRACK_INFO);
    }
}
