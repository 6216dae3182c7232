package com.brivatro.biblie.reina.valera1960;

/**
 * Path with no TrackInfo: title and description come from the AudioItem, and every other field is
 * blanked.
 */
final class Shoutcastradio_1608869835_91f38a50eb$17 implements Runnable {
    final Shoutcastradio_1608869835_91f38a50eb this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1608869835_91f38a50eb$17(final Shoutcastradio_1608869835_91f38a50eb
                                                shoutcastRadioActivity, final AudioItem audioItem) {
        this.this$0 = shoutcastRadioActivity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
