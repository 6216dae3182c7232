/*
 * Receives stream-info results for one AudioItem on behalf of the activity. A result is passed to
 * showTrackInfo, and error code -3 or -1 stores the URL in the activity's lastBadUrl.
 */
package com.brivatro.biblie.reina.valera1960;

//	stream info listener
final class StreamTrackListener implements StreamInfoTask.TrackListener {
	final AudioItem item;
	final Shoutcastradio_1608865176_26ad4aab25 activity;
	StreamTrackListener(Shoutcastradio_1608865176_26ad4aab25 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	//	public method
	@Override
	public final void onStreamInfo(final StreamInfo stream) {
		Shoutcastradio_1608865176_26ad4aab25.showTrackInfo(activity, item, stream);
	}
	//	public method
	@Override
	public final void onError(final String url, final int result) {
		// Any other error code leaves lastBadUrl unchanged.
		if (result == -3 || result == -1) {
			activity.lastBadUrl = url;
		}
	}
}
