package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Radio_Player$17 implements Runnable {
    final Shoutcastradio_Radio_Player this$0;
    final AudioItem val$item;
    
    Shoutcastradio_Radio_Player$17 (Shoutcastradio_Radio_Player this$0, AudioItem paramAudioItem) {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.playButtonState();
        // Unlike the info path, auto-close is armed here before the track fields are set.
        this$0.watchForAutoClose();
        this$0.trackInfoTitle = val$item.title;
        // No track info is available, so artist, album, year and the Shoutcast text are cleared.
        // Only the item's title and description are shown.
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.refreshCurrentBackgroundImage();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
