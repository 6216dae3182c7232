/*
 * Shows dialog 2 for the captured audio item without any track details, after removing dialog 3
 * and setting the item's title and URL on the outer activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869605_9d4f3db49c$17
  implements Runnable
{
  final Shoutcastradio_1608869605_9d4f3db49c outer;
  final AudioItem item;
  
  Shoutcastradio_1608869605_9d4f3db49c$17(Shoutcastradio_1608869605_9d4f3db49c activity, AudioItem audioItem)
  {
    outer = activity;item = audioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Shoutcastradio_1608869605_9d4f3db49c.access$4700(outer);
    Shoutcastradio_1608869605_9d4f3db49c.access$4900(outer);
    
    outer.infoItemTitle = item.title;
    
    // Artist, title and album are always blanked here, unlike the callback path that copies them
    // from a result.
    outer.infoArtist = "";
    outer.infoTitle = "";
    outer.infoAlbum = "";
    
    outer.infoComment = "";
    outer.infoItemUrl = item.url;
    
    Shoutcastradio_1608869605_9d4f3db49c.access$4500(outer);
    outer.trackInfoAvailable = true;
    outer.showDialog(2);
  }
}
