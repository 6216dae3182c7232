/*
 * Shows the track dialog from the captured item alone. It follows the same steps as the
 * null-result branch of the track-info callback.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$17
  implements Runnable
{
  final ShoutcastRadioActivity activity;
  final AudioItem item;

  ShoutcastRadioActivity$17(ShoutcastRadioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    ShoutcastRadioActivity.clearTrackInfo(this.activity);
    this.activity.trackTitle = this.item.title;
    // With no lookup result, every field except title and description is blanked.
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackGenre = "";
    this.activity.trackDescription = this.item.description;
    ShoutcastRadioActivity.refreshTrackInfoViews(this.activity);
    this.activity.showingTrackInfo = true;
    ShoutcastRadioActivity.updateTrackInfoDisplay(this.activity);
    this.activity.showDialog(2);
  }
}
