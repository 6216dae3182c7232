/*
 * Fills the activity's track-info fields from one item plus an optional TrackInfo result, then
 * removes dialog 3, shows ads and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.showAds();
        activity.trackInfoTitle = item.title;
        // A null result blanks artist, album and year, so values from an earlier track never carry
        // over.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Cleared on every call, whatever trackinfo holds.
        activity.trackInfoShoutcast = "";
        // Title and description always come from the item, not from trackinfo.
        activity.trackInfoDescription = item.description;
        activity.startTrackInfoMarquee();
        activity.showingTrackInfo = true;
        activity.stopTrackInfoMarquee();
        activity.showDialog(2);
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
