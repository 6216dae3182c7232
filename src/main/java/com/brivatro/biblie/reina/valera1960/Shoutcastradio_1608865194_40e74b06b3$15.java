package com.brivatro.biblie.reina.valera1960;

/**
 * Forwards stream info for one item to the activity.
 */
final class Shoutcastradio_1608865194_40e74b06b3$15 implements StreamInfoTask.TrackListener {
    
    final Shoutcastradio_1608865194_40e74b06b3 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1608865194_40e74b06b3$15(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo trackInfo) {
    	this$0.showTrackInfo(val$item, trackInfo);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // these error codes come with the raw response
        if ((errorCode == -3) || (errorCode == -1)) {
        	this$0.lastBadHtml = html;
        }
    }
}
