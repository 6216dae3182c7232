package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        // This is the same display as the track-info callback, but with no track info. Every field
        // except title and description is blanked so the dialog shows nothing stale.
        this$0.removeDialog(3);
        this$0.showAds();
        this$0.stopTrackInfoMarquee();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.startTrackInfoMarquee();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
