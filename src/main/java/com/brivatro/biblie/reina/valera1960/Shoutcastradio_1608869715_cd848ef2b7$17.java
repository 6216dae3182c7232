package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869715_cd848ef2b7$17
  implements Runnable
{
  Shoutcastradio_1608869715_cd848ef2b7$17(final Shoutcastradio_1608869715_cd848ef2b7 outer, final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // close the track info progress dialog
    this.outer
      .removeDialog(
        3);
    // Same result as a null TrackInfo in the callback: only title and description come from the
    // item.
    this.outer.trackInfoTitle =
      this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.showingTrackInfo = true;
    // show the track info results dialog
    this.outer
      .showDialog(
        2);
  }

  private final Shoutcastradio_1608869715_cd848ef2b7 outer;
  private final AudioItem item;
}
