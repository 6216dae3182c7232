/*
 * Callback that runs when track info arrives. It closes dialog 3 and updates the play button. It
 * then copies the item's title and description, plus any artist, album and year, onto the
 * activity's track-info fields, marks track info as showing and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Radio_Player$16 implements InfoCallback {
    final Shoutcastradio_Radio_Player activity;
    final AudioItem item;
    
    Shoutcastradio_Radio_Player$16 (Shoutcastradio_Radio_Player activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.playButtonState();
        activity.trackInfoTitle = item.title;
        // A null info still opens the dialog. Artist, album and year become empty strings instead
        // of keeping an earlier track's values.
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
        activity.refreshCurrentBackgroundImage();
        activity.showingTrackInfo = true;
        activity.watchForAutoClose();
        // All track-info fields are assigned before showDialog(2) is called.
        activity.showDialog(2);
    }
}
