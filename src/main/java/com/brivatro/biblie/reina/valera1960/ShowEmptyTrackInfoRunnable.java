/*
 * Removes the DIALOG_GETTING_TRACK_INFO dialog and fills the activity's track-info fields from the
 * item's title and description, with empty strings for artist, album, year and shoutcast. It then
 * sets showingTrackInfo and shows DIALOG_AUDIO_TRACK_INFO.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1608869635_2f494c4800 activity;
    final AudioItem item;

    ShowEmptyTrackInfoRunnable(final Shoutcastradio_1608869635_2f494c4800 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(Shoutcastradio_1608869635_2f494c4800.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Shoutcastradio_1608869635_2f494c4800.DIALOG_AUDIO_TRACK_INFO);
    }
}
