/*
 * Fills the outer activity's info fields from a track-info result for the captured audio item. It
 * then marks track info as available and shows dialog 2, after first removing dialog 3.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869605_9d4f3db49c$16
  implements InfoCallback
{
  final Shoutcastradio_1608869605_9d4f3db49c outer;
  final AudioItem item;
  
  Shoutcastradio_1608869605_9d4f3db49c$16(Shoutcastradio_1608869605_9d4f3db49c activity, AudioItem audioItem)
  {
    outer = activity;item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    Shoutcastradio_1608869605_9d4f3db49c.access$4700(outer);
    
    outer.infoItemTitle = item.title;
    // A null result sets artist, title and album to empty strings, so values left from an earlier
    // item are not shown.
    if (trackInfo != null)
    {
      outer.infoArtist = trackInfo.artist;
      outer.infoTitle = trackInfo.title;
      outer.infoAlbum = trackInfo.album;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoTitle = "";
      outer.infoAlbum = "";
    }
    outer.infoComment = "";
    outer.infoItemUrl = item.url;
    
    Shoutcastradio_1608869605_9d4f3db49c.access$4500(outer);
    outer.trackInfoAvailable = true;
    Shoutcastradio_1608869605_9d4f3db49c.access$4900(outer);
    outer.showDialog(2);
  }
}
