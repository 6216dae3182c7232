package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865368_c6da3285cc$17 implements Runnable
{
    final /* synthetic */ Shoutcastradio_1608865368_c6da3285cc this$0;
    final /* synthetic */ AudioItem val$item;
    
    Shoutcastradio_1608865368_c6da3285cc$17(final Shoutcastradio_1608865368_c6da3285cc this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * Shows dialog 2 with only the item's title and description.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
