/*
 * Bound to an activity and one AudioItem; when run it takes the same steps as the $16 callback
 * given a null TrackInfo, setting the activity's fields and flag and replacing dialog 3 with
 * dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869582_69ece391d6$17 implements Runnable
{
    final AudioItem item;
    final Shoutcastradio_1608869582_69ece391d6 activity;

    Shoutcastradio_1608869582_69ece391d6$17(final Shoutcastradio_1608869582_69ece391d6 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description; the other fields are blank.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        
        // Every field is overwritten, so no value from an earlier item carries over into the
        // dialog.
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
