package com.brivatro.biblie.reina.valera1960;

/**
 * Bound to one AudioItem. It hands a resolved stream for that item to the activity.
 */
final class Shoutcastradio_1608869384_984f7db5c1$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608869384_984f7db5c1 activity;
	
	final AudioItem item;
	
	Shoutcastradio_1608869384_984f7db5c1$15(final Shoutcastradio_1608869384_984f7db5c1 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		this.activity.showTrackInfo(this.item, streamInfo, null);
	}
	
	@Override
	public final void onError(final String lastBadHtml, final int n) {
		// Only codes -3 and -1 keep the html on the activity. Other codes drop it.
		if (n == -3 || n == -1) {
			this.activity.lastBadHtml = lastBadHtml;
		}
	}
}
