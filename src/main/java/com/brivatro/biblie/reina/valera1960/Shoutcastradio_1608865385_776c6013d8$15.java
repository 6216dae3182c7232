/*
 * Listener for one item's stream lookup: stream info is passed to owner.showTrackInfo with that
 * item, and only error codes -3 and -1 keep their html in owner.lastErrorHtml; any other error
 * code is ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865385_776c6013d8$15
  implements StreamInfoTask.TrackListener
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  final AudioItem item;
  
  Shoutcastradio_1608865385_776c6013d8$15(Shoutcastradio_1608865385_776c6013d8 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.owner.showTrackInfo(this.item, streamInfo);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    if ((code == -3) || (code == -1)) {
      this.owner.lastErrorHtml = html;
    }
  }
}
