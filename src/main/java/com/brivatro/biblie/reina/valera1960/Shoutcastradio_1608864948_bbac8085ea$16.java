/*
 * Fills the activity's track info fields for one item, then shows dialog 2 after removing dialog
 * 3. The title and description always come from the item, while artist, album and year come from
 * the received TrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864948_bbac8085ea$16 implements InfoCallback
{
  final Shoutcastradio_1608864948_bbac8085ea activity;
  final AudioItem item;

  Shoutcastradio_1608864948_bbac8085ea$16(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTitle = this.item.title;
    // A null TrackInfo blanks artist, album and year, so no values from an earlier item carry
    // over.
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
    // The shoutcast field is cleared on both paths.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
