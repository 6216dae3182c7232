/*
 * Listens for stream info on one captured audio item. A result goes, with the activity and item,
 * to the activity's static showTrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$15
  implements StreamInfoTask.TrackListener
{
  final ShoutcastRadioActivity activity;
  final AudioItem item;

  ShoutcastRadioActivity$15(ShoutcastRadioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    ShoutcastRadioActivity.showTrackInfo(this.activity, this.item, streamInfo);
  }
  
  @Override
  public final void onError(String url, int code)
  {
    // Only error codes -1 and -3 record the failing URL in lastBadUrl. Any other code leaves it
    // unchanged.
    if ((code == -3) || (code == -1)) {
      this.activity.lastBadUrl = url;
    }
  }
}
