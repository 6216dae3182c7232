package com.brivatro.biblie.reina.valera1960;

/**
 * Bound to one activity and one item; stream info that arrives is shown for that item.
 */
final class Shoutcastradio_1608867471_ac91d8db37$15
  implements StreamInfoTask.TrackListener
{
  final AudioItem item;
  final Shoutcastradio_1608867471_ac91d8db37 this$0;

  Shoutcastradio_1608867471_ac91d8db37$15(Shoutcastradio_1608867471_ac91d8db37 activity, AudioItem item)
  {
    this$0 = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    Shoutcastradio_1608867471_ac91d8db37.showTrackInfo(this$0, item, streamInfo);
  }

  @Override
  public final void onError(String html, int errorIndex)
  {
	// Only error indexes -3 and -1 keep the returned HTML in lastBadHtml; all other errors are
	// dropped.
	if( errorIndex == -3
	|| errorIndex == -1 )
	{
      this$0.lastBadHtml = html;
	}
  }
}
