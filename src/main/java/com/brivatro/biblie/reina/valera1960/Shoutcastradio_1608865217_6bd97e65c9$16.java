package com.brivatro.biblie.reina.valera1960;

// Referenced classes of package com.brivatro.biblie.reina.valera1960:
//            InfoCallback, Shoutcastradio_1608865217_6bd97e65c9, TrackInfo, AudioItem

final class Shoutcastradio_1608865217_6bd97e65c9$16
    implements InfoCallback
{
    final Shoutcastradio_1608865217_6bd97e65c9 this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before any track field changes. Dialog 2 is shown only after the
        // fields are set.
        this$0.removeDialog(3);
        this$0.trackInfoTitle = item.title;
        // Without info, artist, album and year become empty strings, so the views never receive
        // null. The Shoutcast field is always cleared.
        if (info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1608865217_6bd97e65c9$16(Shoutcastradio_1608865217_6bd97e65c9 this$0, AudioItem audioitem)
    {
        this.this$0 = this$0;
        item = audioitem;
    }
}
