package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Radio_Player$16 implements InfoCallback {
    final Shoutcastradio_Radio_Player this$0;
    final AudioItem val$item;
    
    Shoutcastradio_Radio_Player$16 (Shoutcastradio_Radio_Player this$0, AudioItem paramAudioItem) {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.playButtonState();
        this$0.trackInfoTitle = val$item.title;
        // Without info, artist, album and year become empty strings rather than keeping values
        // from the previous track.
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared. Title and description always come from the item, not from info.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.refreshCurrentBackgroundImage();
        this$0.showingTrackInfo = true;
        this$0.watchForAutoClose();
        // All track fields are set before this, so the dialog shows the new values.
        this$0.showDialog(2);
    }
}
