/*
 * Opens dialog 2 for one AudioItem, showing only its title and description and clearing the
 * artist, album, year and Shoutcast fields, just as Shoutcastradio_1608865368_c6da3285cc$16 does
 * for a null TrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865368_c6da3285cc$17 implements Runnable
{
    final Shoutcastradio_1608865368_c6da3285cc activity;
    final AudioItem item;
    
    Shoutcastradio_1608865368_c6da3285cc$17(final Shoutcastradio_1608865368_c6da3285cc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed first, and every field is set before showDialog(2) runs.
        this.activity.removeDialog(3);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
