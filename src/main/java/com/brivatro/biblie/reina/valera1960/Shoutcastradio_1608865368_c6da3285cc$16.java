package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865368_c6da3285cc$16 implements InfoCallback
{
    final /* synthetic */ Shoutcastradio_1608865368_c6da3285cc this$0;
    final /* synthetic */ AudioItem val$item;
    
    Shoutcastradio_1608865368_c6da3285cc$16(final Shoutcastradio_1608865368_c6da3285cc this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * Dialog 3 is removed before dialog 2 is shown. The fields are filled before the dialog is
     * shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo leaves the artist, album and year empty rather than null. The Shoutcast
        // field is always cleared.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
