package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865385_776c6013d8$17
  implements Runnable
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$17(Shoutcastradio_1608865385_776c6013d8 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  /**
   * Fallback when no track info is available: only the title comes from the item, and every
   * other field is blanked before dialog 2 is shown.
   */
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoDescription = "";
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
