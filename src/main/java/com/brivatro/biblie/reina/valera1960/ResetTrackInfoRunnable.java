/*
 * Shows the track-info dialog without any looked-up details. When run, it removes dialog 3, sets
 * the activity's title and description from the item, blanks the other track-info fields and shows
 * dialog 2, the same state InfoLoadedCallback leaves for a null result.
 */
package com.brivatro.biblie.reina.valera1960;

final class ResetTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1608869536_ac40a2e3b1 activity;
    final AudioItem item;

    ResetTrackInfoRunnable(Shoutcastradio_1608869536_ac40a2e3b1 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        // Only the title and description keep values.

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
