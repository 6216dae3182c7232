/*
 * Receives a TrackInfo for one AudioItem and shows it in dialog 2, filling the activity's
 * trackInfo fields from the item's title and description and from the TrackInfo's artist, album
 * and year.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865368_c6da3285cc$16 implements InfoCallback
{
    final Shoutcastradio_1608865368_c6da3285cc activity;
    final AudioItem item;
    
    Shoutcastradio_1608865368_c6da3285cc$16(final Shoutcastradio_1608865368_c6da3285cc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Dialog 3 is removed before dialog 2 is shown. The fields are filled before the dialog is
     * shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and year empty, the same values that
        // Shoutcastradio_1608865368_c6da3285cc$17 sets, so the dialog still shows the item's title
        // and description.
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
        // The Shoutcast field is cleared whichever branch ran.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // showingTrackInfo is set before showDialog(2).
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
