/*
 * Fills the activity's track-info fields for one AudioItem, then removes dialog 3 and shows dialog
 * 2 with showingTrackInfo set. Title and description always come from the item, artist, album and
 * year from the TrackInfo, and the Shoutcast field is always cleared.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869582_69ece391d6$16 implements InfoCallback
{
    final AudioItem item;
    final Shoutcastradio_1608869582_69ece391d6 activity;
    
    Shoutcastradio_1608869582_69ece391d6$16(final Shoutcastradio_1608869582_69ece391d6 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo blanks artist, album and year, giving the same fields as the $17
        // runnable.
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
        this.activity.showDialog(2);
    }
}
