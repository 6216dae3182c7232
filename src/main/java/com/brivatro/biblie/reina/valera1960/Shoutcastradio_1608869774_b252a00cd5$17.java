/*
 * Opens the track-info dialog without lookup data: removes dialog 3, cancels the lookup, fills
 * title and description from the captured item, blanks the artist, album, year and shoutcast
 * fields, then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869774_b252a00cd5$17
  implements Runnable
{
  final Shoutcastradio_1608869774_b252a00cd5 activity;
  final AudioItem item;

  Shoutcastradio_1608869774_b252a00cd5$17(Shoutcastradio_1608869774_b252a00cd5 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.setImage();
    // Unlike the callback that has lookup results, this cancels the lookup before setting any
    // field.
    this.activity.cancelTrackInfoTask();
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.getUserFavorites();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
