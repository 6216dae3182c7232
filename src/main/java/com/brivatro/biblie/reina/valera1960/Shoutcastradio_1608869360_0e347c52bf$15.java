package com.brivatro.biblie.reina.valera1960;

/**
 * Sends stream info for one item back to the outer activity.
 */
final class Shoutcastradio_1608869360_0e347c52bf$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608869360_0e347c52bf outer;
	final AudioItem     item;
	
	Shoutcastradio_1608869360_0e347c52bf$15(final Shoutcastradio_1608869360_0e347c52bf activity, final AudioItem item) {
		super();
		this.outer = activity;
		this.item = item;
	}
	
	/**
	 * Passes the retrieved stream info on to the activity.
	 */
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		outer.showInfoDialog(item, streamInfo);
	}
	
	/**
	 * Keeps the response text for the error codes -3 and -1.
	 */
	@Override
	public final void onError(String html, int responseCode) {
		// Only codes -3 and -1 keep the response text in lastBadHtml. Code -2 and any other code
		// are ignored.
		switch (responseCode) {
		case -3:
		case -1:
			outer.lastBadHtml = html;
			break;
		case -2:
		default:
			break;
		}
	}
}
