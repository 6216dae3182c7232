/*
 * Forwards stream info for the captured AudioItem to the owner's showTrackInfo. Errors with code
 * -3 or -1 store the returned html in the owner's lastBadHtml, and other codes are ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865327_abbcba11c9$15 implements StreamInfoTask.TrackListener {
  Shoutcastradio_1608865327_abbcba11c9$15(final Shoutcastradio_1608865327_abbcba11c9 owner, final AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(final StreamInfo streamInfo) {
    this.owner.showTrackInfo(this.item, streamInfo);
  }
  
  @Override
  public final void onError(String html, final int code) {
    
    if (code == -3 || code == -1) {
      this.owner.lastBadHtml = html;
    }
  }
  
  final AudioItem item;
  
  final Shoutcastradio_1608865327_abbcba11c9 owner;
}
