/*
 * Passes a stream info lookup's results to the activity. Stream info goes to showTrackInfo
 * together with the item fixed at construction, and error responses are kept on the activity for
 * two error codes only.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864948_bbac8085ea$15 implements StreamInfoTask.TrackListener
{
  final Shoutcastradio_1608864948_bbac8085ea activity;
  final AudioItem item;

  Shoutcastradio_1608864948_bbac8085ea$15(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.activity.showTrackInfo(this.item, streamInfo);
  }

  /**
   * Any other error code is ignored, so lastBad7Html keeps the response from the most recent -3 or
   * -1 error.
   */
  @Override
  public final void onError(String response, int errorCode)
  {
    // Keep the response for error codes -3 and -1
    if ((errorCode == -3) || (errorCode == -1))
      this.activity.lastBad7Html = response;
  }
}
