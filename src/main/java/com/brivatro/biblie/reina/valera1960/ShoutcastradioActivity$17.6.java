/*
 * Runnable that shows dialog 2 for one item using only its title and description, with the artist,
 * album, year and shoutcast fields blanked.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17
  implements Runnable
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$17(ShoutcastradioActivity outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    ShoutcastradioActivity.access$4700(outer);
    ShoutcastradioActivity.access$4900(outer);
    // Every field is reassigned here, so values from an earlier item are never shown with this
    // one.
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    ShoutcastradioActivity.access$4500(outer);
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
