package com.brivatro.biblie.reina.valera1960;

/**
 * Bound to one AudioItem. It hands a resolved stream for that item to this$0.
 */
final class Shoutcastradio_1608869384_984f7db5c1$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608869384_984f7db5c1 this$0;
	
	final AudioItem val$item;
	
	Shoutcastradio_1608869384_984f7db5c1$15(final Shoutcastradio_1608869384_984f7db5c1 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		this.this$0.showTrackInfo(this.val$item, streamInfo);
	}
	
	@Override
	public final void onError(final String lastBadHtml, final int n) {
		// Only codes -3 and -1 keep the html on this$0. Other codes drop it.
		if (n == -3 || n == -1) {
			this.this$0.lastBadHtml = lastBadHtml;
		}
	}
}
