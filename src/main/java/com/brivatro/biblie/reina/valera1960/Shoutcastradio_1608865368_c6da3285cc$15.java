package com.brivatro.biblie.reina.valera1960;

/**
 * Track listener bound to one activity and one AudioItem.
 */
final class Shoutcastradio_1608865368_c6da3285cc$15 implements StreamInfoTask.TrackListener
{
    final /* synthetic */ Shoutcastradio_1608865368_c6da3285cc this$0;
    final /* synthetic */ AudioItem val$item;
    
    Shoutcastradio_1608865368_c6da3285cc$15(final Shoutcastradio_1608865368_c6da3285cc this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 keep the error text in lastBadHtml; other codes are ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.this$0.showTrackInfo(this.val$item, streamInfo);
    }
}
