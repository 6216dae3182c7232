/*
 * Callback for the activity's stream-info lookup: a result goes to showTrackInfo with the captured
 * item, and an error records the stream URL in lastFailedUrl.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869774_b252a00cd5$15
  implements StreamInfoTask.TrackListener
{
  final Shoutcastradio_1608869774_b252a00cd5 activity;
  final AudioItem item;

  Shoutcastradio_1608869774_b252a00cd5$15(Shoutcastradio_1608869774_b252a00cd5 activity, 
    AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.activity.showTrackInfo(this.item, streamInfo);
  }

  @Override
  public final void onError(String streamUrl, int error)
  {
    // Only codes -3 and -1 record the URL; every other error code is ignored.
    if ((error == -3) || (error == -1))
      this.activity.lastFailedUrl = streamUrl;
  }
}
