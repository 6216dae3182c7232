/*
 * Passes the stream info fetched for one item back to the outer activity, which shows it in the
 * track info dialog. On an error it keeps the returned html in lastBadHtml, but only for metadata
 * status -3 or -1; other error codes are ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869715_cd848ef2b7$15
  implements StreamInfoTask.TrackListener
{
  Shoutcastradio_1608869715_cd848ef2b7$15(final Shoutcastradio_1608869715_cd848ef2b7 outer, final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(final StreamInfo streamInfo)
  {
    this.outer.showTrackInfoDialog(
      this.item,
      streamInfo);
  }

  @Override
  public final void onError(final String html,
    int shoutcastMetadataStatus)
  {

    if ((shoutcastMetadataStatus == -3) ||
      (shoutcastMetadataStatus == -1))
    {
      this.outer.lastBadHtml =
        html;
    }
  }

  private final Shoutcastradio_1608869715_cd848ef2b7 outer;
  private final AudioItem item;
}
