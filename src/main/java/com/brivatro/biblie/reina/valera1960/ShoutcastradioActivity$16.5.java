/*
 * Handles a track-info lookup result for one AudioItem: it removes dialog 3, resets the activity's
 * track fields, fills them from the item and the returned TrackInfo, refreshes the views and then
 * shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

// Inner class to implement an info callback
final class ShoutcastradioActivity$16 implements InfoCallback {
    final ShoutcastradioActivity activity;
    final AudioItem item;
    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradioActivity,
                           AudioItem audioitem) {
        activity = shoutcastradioActivity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Every field is assigned before this refresh, and the refresh comes before dialog 2 is
        // prepared and shown.
        activity.refreshTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
