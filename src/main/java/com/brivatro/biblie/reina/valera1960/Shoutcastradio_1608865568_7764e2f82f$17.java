/*
 * Opens track-info dialog 2 for one audio item after removing dialog 3. It uses only the item's
 * title and description and blanks artist, album, year and Shoutcast, the same result as $16 with
 * null info.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865568_7764e2f82f$17 implements Runnable {
  final Shoutcastradio_1608865568_7764e2f82f activity;
  final AudioItem item;

  Shoutcastradio_1608865568_7764e2f82f$17(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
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
