/*
 * Fills the activity's track-info fields from the captured item and the lookup result, then opens
 * dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869774_b252a00cd5$16
  implements InfoCallback
{
  final Shoutcastradio_1608869774_b252a00cd5 activity;
  final AudioItem item;

  Shoutcastradio_1608869774_b252a00cd5$16(Shoutcastradio_1608869774_b252a00cd5 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.setImage();
    this.activity.trackInfoTitle = this.item.title;
    // A null result leaves artist, album and year as empty strings instead of null; title and
    // description always come from the item, and the shoutcast field is always cleared.
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.getUserFavorites();
    this.activity.showingTrackInfo = true;
    // The running lookup is cancelled only after every field has been set, just before the dialog
    // opens.
    this.activity.cancelTrackInfoTask();
    this.activity.showDialog(2);
  }
}
