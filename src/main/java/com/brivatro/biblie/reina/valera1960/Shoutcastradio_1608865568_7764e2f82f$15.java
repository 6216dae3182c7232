package com.brivatro.biblie.reina.valera1960;

/**
 * Forwards stream info lookups for one AudioItem to the activity.
 */
final class Shoutcastradio_1608865568_7764e2f82f$15 implements StreamInfoTask.TrackListener {
  final Shoutcastradio_1608865568_7764e2f82f this$0;
  final AudioItem val$item;

  Shoutcastradio_1608865568_7764e2f82f$15(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo info)
  {
    this.this$0.showTrackInfo(this.val$item, info);
  }

  @Override
  public final void onError(String html, int errorCode)
  {
    // Only error codes -3 and -1 keep the returned HTML in lastBadHtml; any other code is ignored.
    if ((errorCode == -3) || (errorCode == -1))
      this.this$0.lastBadHtml = html;
    this.this$0.runOnUiThread(new Shoutcastradio_1608865568_7764e2f82f$18(this.this$0));
  }
}
