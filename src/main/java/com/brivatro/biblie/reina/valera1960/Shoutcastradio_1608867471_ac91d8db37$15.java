/*
 * Handles stream-info results for one audio item: success goes to showTrackInfo, and only errors
 * with index -3 or -1 keep their HTML on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608867471_ac91d8db37$15
  implements StreamInfoTask.TrackListener
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 activity;

  Shoutcastradio_1608867471_ac91d8db37$15(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    Shoutcastradio_1608867471_ac91d8db37.showTrackInfo(activity, item, streamInfo);
  }

  @Override
  public final void onError(String html, int errorIndex)
  {
	// Other error indexes leave lastBadHtml unchanged.
	if( errorIndex == -3
	|| errorIndex == -1 )
	{
      activity.lastBadHtml = html;
	}
  }
}
