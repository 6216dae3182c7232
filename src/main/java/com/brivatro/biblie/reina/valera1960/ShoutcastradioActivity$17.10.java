package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradio, AudioItem audioitem) {

        this.this$0 = shoutcastradio;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {

        this$0.removeDialog(3);
        ShoutcastradioActivity.access$4700(this$0);
        ShoutcastradioActivity.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        ShoutcastradioActivity.access$4500(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
