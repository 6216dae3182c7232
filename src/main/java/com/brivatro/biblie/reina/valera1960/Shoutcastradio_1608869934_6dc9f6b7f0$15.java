/*
 * Listener given to StreamInfoTask for one AudioItem. A successful lookup opens the owner's track
 * info dialog with that item and the returned StreamInfo, and some error codes store their message
 * on the owner.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869934_6dc9f6b7f0$15 implements StreamInfoTask.TrackListener { 
    final Shoutcastradio_1608869934_6dc9f6b7f0 owner;
    final AudioItem item;

    Shoutcastradio_1608869934_6dc9f6b7f0$15(Shoutcastradio_1608869934_6dc9f6b7f0 owner, AudioItem item) { 
      this.owner = owner;
      this.item = item;
    } 

    @Override
    public final void onStreamInfo(StreamInfo info) { 
      owner.showTrackInfoDialog(item, info);
    } 

    @Override
    public final void onError(String message, int code) { 
      // Only codes -3 and -1 keep the message in lastBadHtml. Other errors are dropped.
      if  (code == -3 || code == -1) { 
        owner.lastBadHtml = message;
      } 
    } 
}
