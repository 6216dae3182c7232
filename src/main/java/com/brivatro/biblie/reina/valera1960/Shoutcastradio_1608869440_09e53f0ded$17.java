package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869440_09e53f0ded$17 implements Runnable {

    final Shoutcastradio_1608869440_09e53f0ded this$0;
    final AudioItem val$item;

    Shoutcastradio_1608869440_09e53f0ded$17(Shoutcastradio_1608869440_09e53f0ded this$0, AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
        // Shows the dialog for an item with no fetched info: only the title and description are
        // filled, and every other field is blank.
        this$0.removeDialog(3);

        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;

        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
