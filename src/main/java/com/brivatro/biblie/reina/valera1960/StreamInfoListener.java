/*
 * Passes stream info for one audio item on to the activity's showTrackInfo, and records the stream
 * URL on certain errors.
 */
package com.brivatro.biblie.reina.valera1960;

final class StreamInfoListener implements StreamInfoTask.TrackListener {
    
    final Shoutcastradio_1608865344_7ebe60f9db activity;
    final AudioItem audioItem;
    
    StreamInfoListener(Shoutcastradio_1608865344_7ebe60f9db activity, 
    		AudioItem audioItem) {
            this.activity = activity;
            this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
            activity.showTrackInfo(audioItem, streamInfo);
    }
    
    @Override
    public final void onError(String streamUrl, int errorCode) {
    	// Only error codes -3 and -1 store the URL in lastBadUrl; other codes change nothing.
    	if ((errorCode == -3 || 
    			errorCode == -1))
    		activity.lastBadUrl = streamUrl;
    	
    }
}
