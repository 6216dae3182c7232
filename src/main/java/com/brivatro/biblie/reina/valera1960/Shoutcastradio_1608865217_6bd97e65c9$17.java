package com.brivatro.biblie.reina.valera1960;

// Referenced classes of package com.brivatro.biblie.reina.valera1960:
//            Shoutcastradio_1608865217_6bd97e65c9, AudioItem

final class Shoutcastradio_1608865217_6bd97e65c9$17
    implements Runnable
{
    final Shoutcastradio_1608865217_6bd97e65c9 this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Shows the item's own title and description with the other fields empty.
        this$0.removeDialog(3);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1608865217_6bd97e65c9$17(Shoutcastradio_1608865217_6bd97e65c9 this$0, AudioItem audioitem)
    {
        this.this$0 = this$0;
        item = audioitem;
    }
}
