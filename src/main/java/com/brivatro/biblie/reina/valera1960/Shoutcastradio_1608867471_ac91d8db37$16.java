package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608867471_ac91d8db37$16
  implements InfoCallback
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 this$0;

  Shoutcastradio_1608867471_ac91d8db37$16(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this$0 = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before the track info is rebuilt and dialog 2 is shown.
    this$0.removeDialog(3);
    Shoutcastradio_1608867471_ac91d8db37.clearTrackInfo(this$0);
    this$0.trackInfoTitle = item.title;
    // A null trackInfo leaves artist, album and year empty rather than null. Title and description
    // always come from the item.
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Shoutcastradio_1608867471_ac91d8db37.refreshTrackInfo(this$0);
    this$0.showingTrackInfo = true;
    Shoutcastradio_1608867471_ac91d8db37.prepareTrackInfo(this$0);
    this$0.showDialog(2);
  }
}
