/*
 * Runnable that shows track info for one item without any looked-up track data. When run, it
 * removes dialog 3, takes the title and description from the item, blanks artist, album, year and
 * shoutcast, marks track info as showing, and shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864948_bbac8085ea$17
  implements Runnable
{
  final Shoutcastradio_1608864948_bbac8085ea activity;
  final AudioItem item;

  Shoutcastradio_1608864948_bbac8085ea$17(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
