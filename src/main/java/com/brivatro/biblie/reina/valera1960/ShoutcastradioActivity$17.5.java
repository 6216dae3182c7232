/*
 * Shows dialog 2 for one AudioItem using only its title and description, with artist, album, year
 * and shoutcast left empty, after removing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

// Inner class to implement a runnable
final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem item;
    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradioActivity,
                           AudioItem audioitem) {
        activity = shoutcastradioActivity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Here prepareTrackInfoDialog runs before the fields are filled, whereas the TrackInfo
        // callback calls it after refreshTrackInfoViews.
        activity.prepareTrackInfoDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
