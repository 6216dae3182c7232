/*
 * Forwards the stream info for the one audio item given at construction to the activity's
 * handleStreamInfo, and on a failure may record the failing URL in the activity's lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

// Receives the stream info requested for an audio item.
final class Shoutcastradio_1608869463_2a18b36784$15 implements StreamInfoTask.TrackListener {
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.handleStreamInfo(audioItem, streamInfo);
	}
	
	final Shoutcastradio_1608869463_2a18b36784 activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1608869463_2a18b36784$15(Shoutcastradio_1608869463_2a18b36784 activity,
			final AudioItem current) {

		this.activity = activity;
		this.audioItem = current;

	}
	
    @Override
    public final void onError(String url, int errorCode) {
        // Only error codes -3 and -1 record the URL; any other code is ignored and lastBadHtml
        // keeps its previous value.
        if ((errorCode == -3) || (errorCode == -1)) {
            activity.lastBadHtml = url;
        }
    }
    
}
