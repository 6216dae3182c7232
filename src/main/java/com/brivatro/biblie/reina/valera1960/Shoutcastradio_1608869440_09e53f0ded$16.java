package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869440_09e53f0ded$16 implements InfoCallback {

    final Shoutcastradio_1608869440_09e53f0ded this$0;
    final AudioItem val$item;

    Shoutcastradio_1608869440_09e53f0ded$16(Shoutcastradio_1608869440_09e53f0ded this$0, AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }


    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown with the fetched info.
        this$0.removeDialog(3);


        this$0.trackInfoTitle = val$item.title;

        // With no info, artist, album and year are blanked rather than left from the previous
        // item.
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }

        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;

        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
