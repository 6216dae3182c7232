package com.brivatro.biblie.reina.valera1960;

/**
 * Fills the activity's track-info fields for one item once a track lookup answers, then removes
 * dialog 3 and shows dialog 2; the item supplies title and description, and the lookup supplies
 * artist, album and year.
 */
final class ShoutcastradioActivity$16 implements InfoCallback {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradio, AudioItem audioitem) {

        this.activity = shoutcastradio;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {

        activity.removeDialog(3);
        ShoutcastradioActivity.access$4700(activity);
        activity.trackInfoTitle = item.title;

        // A null result still opens the dialog, with artist, album and year blanked so no values
        // from an earlier item remain.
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
        ShoutcastradioActivity.access$4500(activity);
        activity.showingTrackInfo = true;
        ShoutcastradioActivity.access$4900(activity);
        activity.showDialog(2);
    }
}
