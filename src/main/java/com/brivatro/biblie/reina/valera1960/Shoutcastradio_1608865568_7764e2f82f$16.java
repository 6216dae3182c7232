/*
 * Fills the activity's track-info fields from a TrackInfo lookup for one audio item, then removes
 * dialog 3 and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865568_7764e2f82f$16 implements InfoCallback {
  final Shoutcastradio_1608865568_7764e2f82f activity;
  final AudioItem item;

  Shoutcastradio_1608865568_7764e2f82f$16(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTitle = this.item.title;

    // A null info still opens the dialog, with artist, album and year as empty strings. Title and
    // description always come from the item.
    if (info != null)
    {
      this.activity.trackInfoArtist = info.artist;
      this.activity.trackInfoAlbum = info.album;
      this.activity.trackInfoYear = info.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }

    // The Shoutcast field is cleared each time so a value from an earlier stream is not shown.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
