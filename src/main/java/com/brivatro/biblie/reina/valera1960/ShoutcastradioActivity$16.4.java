package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown with the new fields.
        this$0.removeDialog(3);
        this$0.showAds();
        this$0.trackInfoTitle = val$item.title;
        // With no track info, artist, album and year are cleared so that values from an earlier
        // track are not shown.
        if(trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared on this path.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.startTrackInfoMarquee();
        this$0.showingTrackInfo = true;
        this$0.stopTrackInfoMarquee();
        this$0.showDialog(2);
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
