package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class Shoutcastradio_1608864948_bbac8085ea$17
  implements Runnable
{
  final Shoutcastradio_1608864948_bbac8085ea this$0;
  final AudioItem val$item;

  Shoutcastradio_1608864948_bbac8085ea$17(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void run()
  {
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
