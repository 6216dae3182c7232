/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and blanking
 * every other track-info field.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608867471_ac91d8db37$17
  implements Runnable
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 activity;

  Shoutcastradio_1608867471_ac91d8db37$17(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Shoutcastradio_1608867471_ac91d8db37.clearTrackInfo(activity);
    // Here prepareTrackInfo runs before the fields are filled, while in the InfoCallback path it
    // runs after refreshTrackInfo.
    Shoutcastradio_1608867471_ac91d8db37.prepareTrackInfo(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Shoutcastradio_1608867471_ac91d8db37.refreshTrackInfo(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
