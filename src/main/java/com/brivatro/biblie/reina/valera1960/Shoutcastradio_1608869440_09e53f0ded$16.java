/*
 * Track-info callback for one audio item: it swaps dialog 3 for dialog 2 after copying the item's
 * title and description, and the artist, album and year from the info, into the activity's
 * track-info fields.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869440_09e53f0ded$16 implements InfoCallback {

    final Shoutcastradio_1608869440_09e53f0ded activity;
    final AudioItem item;

    Shoutcastradio_1608869440_09e53f0ded$16(Shoutcastradio_1608869440_09e53f0ded activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);


        activity.trackInfoTitle = item.title;

        // With null info, artist, album and year are set to empty strings rather than null.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // Always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        // Set before showDialog so the flag is already true when the dialog is created.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
