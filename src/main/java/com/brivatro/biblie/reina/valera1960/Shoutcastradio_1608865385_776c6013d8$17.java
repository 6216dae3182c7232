package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865385_776c6013d8$17
  implements Runnable
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$17(Shoutcastradio_1608865385_776c6013d8 paramShoutcastradio_1608865385_776c6013d8, AudioItem paramAudioItem)
  {
    this.owner = paramShoutcastradio_1608865385_776c6013d8;
    this.item = paramAudioItem;
  }
  
  /**
   * Fallback when no track info is available: only the title and url come from the item, and every
   * other field is blanked before dialog 2 is shown.
   */
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Shoutcastradio_1608865385_776c6013d8.access$4700(this.owner);
    Shoutcastradio_1608865385_776c6013d8.access$4900(this.owner);
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoDescription = "";
    this.owner.infoUrl = this.item.url;
    Shoutcastradio_1608865385_776c6013d8.access$4500(this.owner);
    this.owner.showingInfo = true;
    this.owner.showDialog(2);
  }
}
