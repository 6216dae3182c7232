package com.brivatro.biblie.reina.valera1960;

/**
 * Shows track info for one AudioItem using only its title and description, with no lookup data.
 */
final class Shoutcastradio_1608865568_7764e2f82f$17 implements Runnable {
  final Shoutcastradio_1608865568_7764e2f82f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608865568_7764e2f82f$17(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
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
