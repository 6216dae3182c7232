package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608867471_ac91d8db37$17
  implements Runnable
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 this$0;

  Shoutcastradio_1608867471_ac91d8db37$17(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this$0 = activity;
    this.item = item;
  }

  /**
   * Fallback that shows only the item's title and description. The other fields are blanked so
   * values from an earlier track do not show.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Shoutcastradio_1608867471_ac91d8db37.clearTrackInfo(this$0);
    Shoutcastradio_1608867471_ac91d8db37.prepareTrackInfo(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Shoutcastradio_1608867471_ac91d8db37.refreshTrackInfo(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
