/*
 * Turns a track-info lookup result into the activity's track-info dialog. It closes the progress
 * dialog, copies the item's title and description and the result's artist, album and year into the
 * activity's fields, then opens the info dialog.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemInfoCallback implements InfoCallback {
    private final Shoutcastradio_1608865552_ebca4cbc56 activity;
    final AudioItem item;

    ItemInfoCallback(Shoutcastradio_1608865552_ebca4cbc56 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(Shoutcastradio_1608865552_ebca4cbc56.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with the three lookup fields set to empty strings
        // rather than null.
        if(info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Set before showDialog so the dialog shows these fields.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Shoutcastradio_1608865552_ebca4cbc56.DIALOG_TRACK_INFO);
    }
}
