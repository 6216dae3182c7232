/*
 * Listener for one audio item's stream-info lookup; a result goes, with the captured item, to a
 * static helper on the outer activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15
  implements StreamInfoTask.TrackListener
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$15(ShoutcastradioActivity outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    ShoutcastradioActivity.access$3000(outer, item, streamInfo);
  }

  /**
   * Errors with other codes are dropped, so lastBadHtml keeps its earlier value.
   */
  @Override
  public final void onError(String html, int code)
  {
    // only codes -3 and -1 keep the received text
    if ((code == -3) || (code == -1))
      outer.lastBadHtml = html;
  }
}
