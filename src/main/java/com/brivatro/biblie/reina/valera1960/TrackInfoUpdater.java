package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the track info dialog with only the item's own title and
 * description.
 */
final class TrackInfoUpdater implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    TrackInfoUpdater(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.dismissProgressDialog();
        // Unlike TrackInfoReceiver, the old dialog is dismissed before the fields change.
        activity.dismissTrackInfoDialog();
        // Only the item's own title and description are shown; the other fields are cleared.
        activity.trackInfoTitle  = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showProgressDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
