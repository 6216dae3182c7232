/*
 * Callback that fills the outer activity's track-info fields for one item and then shows dialog 2;
 * the title and description come from the item, and the artist, album and year come from the
 * lookup result.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16
  implements InfoCallback
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$16(ShoutcastradioActivity outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    ShoutcastradioActivity.access$4700(outer);
    outer.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      outer.trackInfoArtist = trackInfo.artist;
      outer.trackInfoAlbum = trackInfo.album;
      outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      // A null result still opens the dialog, with empty artist, album and year rather than values
      // left from an earlier lookup.
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    ShoutcastradioActivity.access$4500(outer);
    outer.showingTrackInfo = true;
    ShoutcastradioActivity.access$4900(outer);
    outer.showDialog(2);
  }
}
