package com.brivatro.biblie.reina.valera1960;

/**
 * Listener for one item. On success it opens the track info dialog for that item. On failure it
 * stores the raw response for only two error codes and leaves other failures unrecorded.
 */
final class Shoutcastradio_1608864948_bbac8085ea$15 implements StreamInfoTask.TrackListener
{
  final Shoutcastradio_1608864948_bbac8085ea this$0;
  final AudioItem val$item;

  Shoutcastradio_1608864948_bbac8085ea$15(Shoutcastradio_1608864948_bbac8085ea activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.this$0.showTrackInfo(this.val$item, streamInfo);
  }

  @Override
  public final void onError(String response, int errorCode)
  {
    // Keep the response for error codes -3 and -1
    if ((errorCode == -3) || (errorCode == -1))
      this.this$0.lastBad7Html = response;
  }
}
