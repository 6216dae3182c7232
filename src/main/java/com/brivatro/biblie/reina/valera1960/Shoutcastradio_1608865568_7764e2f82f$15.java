/*
 * Passes stream-info results for one audio item to the activity. Success shows the track info;
 * failure posts $18 to the UI thread, which removes dialog 3 and shows a toast.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865568_7764e2f82f$15 implements StreamInfoTask.TrackListener {
  final Shoutcastradio_1608865568_7764e2f82f activity;
  final AudioItem item;

  Shoutcastradio_1608865568_7764e2f82f$15(Shoutcastradio_1608865568_7764e2f82f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo info)
  {
    this.activity.showTrackInfo(this.item, info);
  }

  @Override
  public final void onError(String html, int errorCode)
  {
    // Only error codes -3 and -1 keep the returned HTML in lastBadHtml; other codes only show the
    // failure toast.
    if ((errorCode == -3) || (errorCode == -1))
      this.activity.lastBadHtml = html;
    this.activity.runOnUiThread(new Shoutcastradio_1608865568_7764e2f82f$18(this.activity));
  }
}
