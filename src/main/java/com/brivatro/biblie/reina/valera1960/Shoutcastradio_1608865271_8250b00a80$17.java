/*
 * Runnable that opens the track-info dialog for one audio item without looked-up details. It
 * removes dialog 3, clears the pending request, takes title and description from the item and
 * blanks artist, album, year and the shoutcast field. It then refreshes the views and opens dialog
 * 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865271_8250b00a80$17 implements Runnable {

    Shoutcastradio_1608865271_8250b00a80$17(Shoutcastradio_1608865271_8250b00a80 shoutcastradio_1608865271_8250b00a80, AudioItem audioitem) {
        activity = shoutcastradio_1608865271_8250b00a80;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1608865271_8250b00a80.clearPendingTrackInfo(activity);
        // Unlike the info callback, this prepares the dialog before the fields are filled.
        Shoutcastradio_1608865271_8250b00a80.prepareTrackInfoDialog(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1608865271_8250b00a80.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Shoutcastradio_1608865271_8250b00a80 activity;
    final AudioItem item;
}
