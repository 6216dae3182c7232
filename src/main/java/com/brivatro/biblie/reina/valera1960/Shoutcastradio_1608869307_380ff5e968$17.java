/*
 * Does the same as the info callback with no track info: removes dialog 3, shows the item's title
 * and description with empty artist, album, year and shoutcast fields, and then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869307_380ff5e968$17 implements Runnable
  {
    final Shoutcastradio_1608869307_380ff5e968 activity;

    final AudioItem item;

    Shoutcastradio_1608869307_380ff5e968$17(Shoutcastradio_1608869307_380ff5e968 activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }


    @Override
    public final void run()
    {
      activity.removeDialog(3);
      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
    }
  }
