/*
 * Fallback that opens dialog 2 for an item with only its title and description, blanking artist,
 * album, year and Shoutcast without any TrackInfo lookup.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.showAds();
        // The marquee is stopped before the fields change and started again only after they are
        // all set.
        activity.stopTrackInfoMarquee();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.startTrackInfoMarquee();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
