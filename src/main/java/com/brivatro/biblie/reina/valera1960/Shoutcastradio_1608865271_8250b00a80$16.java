/*
 * Callback that shows track details for one audio item once track info arrives: it removes dialog
 * 3, clears the pending request, fills the activity's track-info fields, refreshes their views,
 * marks the info as showing and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865271_8250b00a80$16 implements InfoCallback {

    Shoutcastradio_1608865271_8250b00a80$16(Shoutcastradio_1608865271_8250b00a80 shoutcastradio_1608865271_8250b00a80, AudioItem audioitem) {
        activity = shoutcastradio_1608865271_8250b00a80;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Shoutcastradio_1608865271_8250b00a80.clearPendingTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        // A null info still opens the dialog with artist, album and year empty; title and
        // description always come from the item, and the shoutcast field is always blank.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1608865271_8250b00a80.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1608865271_8250b00a80.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final Shoutcastradio_1608865271_8250b00a80 activity;
    final AudioItem item;
}
