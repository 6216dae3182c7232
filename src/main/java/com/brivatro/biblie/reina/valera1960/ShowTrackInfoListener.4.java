/*
 * Receives stream-info results for one AudioItem for the activity. On success it passes the item
 * and the info to the activity. On an error it records only the URL and leaves any dialog as it
 * was.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoListener implements StreamInfoFetcher.TrackListener {
  private final Shoutcastradio_1608869812_839f92bc98 activity;
  private final AudioItem item;

  ShowTrackInfoListener(final Shoutcastradio_1608869812_839f92bc98 activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    Shoutcastradio_1608869812_839f92bc98.access$3000(this.activity, item, streamInfo);
  }

  @Override
  public final void onStreamError(final String url, final int errorCode) {
    // Only error codes -3 and -1 remember the failed URL
    if (errorCode == -3
        || errorCode == -1) {
      // Keeps only the latest such URL; other error codes leave the earlier value in place.
      this.activity.lastFailedUrl = url;
    }
  }
}
