package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869835_91f38a50eb$16 implements InfoCallback {
    final Shoutcastradio_1608869835_91f38a50eb this$0;
    final AudioItem val$audioItem;

    Shoutcastradio_1608869835_91f38a50eb$16(final Shoutcastradio_1608869835_91f38a50eb
                                                shoutcastRadioActivity, final AudioItem audioItem) {
        this.this$0 = shoutcastRadioActivity;
        this.val$audioItem = audioItem;
    }

    /**
     * Fills the activity's track-info fields from the captured AudioItem and, when present, from
     * the TrackInfo.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        // A null info blanks artist, album and year, so values from an earlier item are not shown.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        // Every track-info field is assigned before showDialog(2).
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
