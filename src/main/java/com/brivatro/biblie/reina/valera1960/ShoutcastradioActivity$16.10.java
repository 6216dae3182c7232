package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradio, AudioItem audioitem) {

        this.this$0 = shoutcastradio;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {

        this$0.removeDialog(3);
        ShoutcastradioActivity.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;

        // A null result still shows the dialog, with blank artist, album and year so values from
        // an earlier track do not remain.
        if (trackinfo != null) {

            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {

            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }

        // The Shoutcast field is always cleared. Title and description come from the item, not
        // from the track info.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        ShoutcastradioActivity.access$4500(this$0);
        this$0.showingTrackInfo = true;
        ShoutcastradioActivity.access$4900(this$0);
        this$0.showDialog(2);
    }
}
