/*
 * Listens to a StreamInfoTask for one AudioItem on behalf of the activity it holds: stream info
 * goes with the item to showTrackInfo, and the text of some errors is kept on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865368_c6da3285cc$15 implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608865368_c6da3285cc activity;
    final AudioItem item;
    
    Shoutcastradio_1608865368_c6da3285cc$15(final Shoutcastradio_1608865368_c6da3285cc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 keep the text, in lastBadHtml; other codes are ignored.
        if (n == -3 || n == -1) {
            this.activity.lastBadHtml = s;
        }
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }
}
