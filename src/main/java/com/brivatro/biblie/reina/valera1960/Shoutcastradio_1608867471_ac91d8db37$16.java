/*
 * Fills the activity's track-info fields for one item from a TrackInfo result, then replaces
 * dialog 3 with dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608867471_ac91d8db37$16
  implements InfoCallback
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 activity;

  Shoutcastradio_1608867471_ac91d8db37$16(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Shoutcastradio_1608867471_ac91d8db37.clearTrackInfo(activity);
    activity.trackInfoTitle = item.title;
    // A null result blanks artist, album and year; the title and description always come from the
    // item, and the shoutcast field is always blank.
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Shoutcastradio_1608867471_ac91d8db37.refreshTrackInfo(activity);
    activity.showingTrackInfo = true;
    // The fields and showingTrackInfo are set before dialog 2 is shown, so the dialog is built
    // from the new values.
    Shoutcastradio_1608867471_ac91d8db37.prepareTrackInfo(activity);
    activity.showDialog(2);
  }
}
