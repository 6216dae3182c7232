/*
 * Callback that fills the owner's track-info fields from the item's title and the received
 * trackInfo, then replaces dialog 3 with dialog 2. It sets showingTrackInfo before the dialog is
 * shown.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865385_776c6013d8$16
  implements InfoCallback
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$16(Shoutcastradio_1608865385_776c6013d8 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    this.owner.trackInfoTitle = this.item.title;
    // Without track info, artist and album are blanked so values from a previous item are
    // not shown.
    if (trackInfo != null)
    {
      this.owner.trackInfoArtist = trackInfo.artist;
      this.owner.trackInfoAlbum = trackInfo.album;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
    }
    // The description is blanked on both paths, because only the title, artist and album are
    // filled here.
    this.owner.trackInfoDescription = "";
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
