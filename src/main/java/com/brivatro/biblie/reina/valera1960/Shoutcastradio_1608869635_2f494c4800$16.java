/*
 * Callback run when track info for one item arrives. It closes the getting-track-info dialog and
 * fills the activity's track info fields from the item and the returned TrackInfo. It then opens
 * the audio track info dialog.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869635_2f494c4800$16 implements InfoCallback {
    final Shoutcastradio_1608869635_2f494c4800 activity;
    final AudioItem item;

    Shoutcastradio_1608869635_2f494c4800$16(final Shoutcastradio_1608869635_2f494c4800 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3, fills the track info fields from item and trackInfo, then shows dialog
        // 2.
        activity.removeDialog(Shoutcastradio_1608869635_2f494c4800.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year. Title and description always come from
        // the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always blanked here, whatever trackInfo holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // This flag and all the fields above are set before showDialog is called. Whatever the
        // dialog reads from them is therefore already current when it opens.
        activity.showingTrackInfo = true;
        activity.showDialog(Shoutcastradio_1608869635_2f494c4800.DIALOG_AUDIO_TRACK_INFO);
    }
}
