package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865385_776c6013d8$16
  implements InfoCallback
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$16(Shoutcastradio_1608865385_776c6013d8 paramShoutcastradio_1608865385_776c6013d8, AudioItem paramAudioItem)
  {
    this.owner = paramShoutcastradio_1608865385_776c6013d8;
    this.item = paramAudioItem;
  }
  
  /**
   * Replaces dialog 3 with dialog 2 and fills every info field first.
   */
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.owner.removeDialog(3);
    Shoutcastradio_1608865385_776c6013d8.access$4700(this.owner);
    this.owner.infoTitle = this.item.title;
    // Without track info, artist, album and genre are blanked so values from a previous item are
    // not shown.
    if (paramTrackInfo != null)
    {
      this.owner.infoArtist = paramTrackInfo.artist;
      this.owner.infoAlbum = paramTrackInfo.album;
      this.owner.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    // The description is always cleared, because track info carries none.
    this.owner.infoDescription = "";
    this.owner.infoUrl = this.item.url;
    Shoutcastradio_1608865385_776c6013d8.access$4500(this.owner);
    this.owner.showingInfo = true;
    Shoutcastradio_1608865385_776c6013d8.access$4900(this.owner);
    this.owner.showDialog(2);
  }
}
