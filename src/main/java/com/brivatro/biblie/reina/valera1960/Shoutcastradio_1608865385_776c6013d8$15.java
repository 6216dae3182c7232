package com.brivatro.biblie.reina.valera1960;

/**
 * Listener bound to one AudioItem; it forwards stream info together with that item.
 */
final class Shoutcastradio_1608865385_776c6013d8$15
  implements StreamInfoTask.TrackListener
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$15(Shoutcastradio_1608865385_776c6013d8 paramShoutcastradio_1608865385_776c6013d8, AudioItem paramAudioItem)
  {
    this.owner = paramShoutcastradio_1608865385_776c6013d8;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    this.owner.showTrackInfo(this.item, paramStreamInfo);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 keep the message as lastErrorHtml. Any other error code is dropped.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.owner.lastErrorHtml = paramString;
    }
  }
}
