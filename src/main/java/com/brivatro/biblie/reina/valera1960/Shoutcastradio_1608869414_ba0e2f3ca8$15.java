/*
 * Passes stream info for one audio item to the activity's applyTrackMetadata. It keeps an error's
 * text in lastErrorHtml only when the stream code is -3 or -1, and ignores other codes.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869414_ba0e2f3ca8$15 implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1608869414_ba0e2f3ca8 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1608869414_ba0e2f3ca8$15(Shoutcastradio_1608869414_ba0e2f3ca8 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
    
	@Override
    public final void onStreamInfo(StreamInfo streamInfo) {
		activity.applyTrackMetadata(item, streamInfo, null, null, null);
	}
	
	@Override
    public final void onError(String error, int stream) {
		if (stream == -3 || stream == -1) {
			activity.lastErrorHtml = error;
		}
    }

}
