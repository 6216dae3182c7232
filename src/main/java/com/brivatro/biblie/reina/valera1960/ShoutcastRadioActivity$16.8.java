/*
 * Handles a finished track-info lookup for the captured item. It removes dialog 3 and clears the
 * old track fields. It then sets title and description from the item and the other fields from the
 * result. Last, it refreshes the views, sets showingTrackInfo before updating the display, and
 * shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$16
  implements InfoCallback
{
  final ShoutcastRadioActivity activity;
  final AudioItem item;

  ShoutcastRadioActivity$16(ShoutcastRadioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    ShoutcastRadioActivity.clearTrackInfo(this.activity);
    this.activity.trackTitle = this.item.title;
    // A null result still opens the dialog, with artist, album and year set to empty.
    if (trackInfo != null)
    {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackYear = trackInfo.year;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    // Genre is emptied in both branches, so the result never supplies it.
    this.activity.trackGenre = "";
    this.activity.trackDescription = this.item.description;
    ShoutcastRadioActivity.refreshTrackInfoViews(this.activity);
    this.activity.showingTrackInfo = true;
    ShoutcastRadioActivity.updateTrackInfoDisplay(this.activity);
    this.activity.showDialog(2);
  }
}
