/*
 * Relays stream-info results for one audio item to the outer browser: a successful lookup goes to
 * showTrackInfo, and some error types store the returned HTML in lastErrorHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlaylistBrowser$15 implements StreamInfoFetcher.TrackListener {
	final ShoutcastradioPlaylistBrowser outer;
	final AudioItem item;

	ShoutcastradioPlaylistBrowser$15(ShoutcastradioPlaylistBrowser browser, AudioItem audioItem) {
		this.outer = browser;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		this.outer.showTrackInfo(this.item, info);
	}

	@Override
	public final void onError(String html, int errorType) {
		// Only error types -3 and -1 record the HTML; any other error type is ignored and leaves
		// lastErrorHtml unchanged.
		if ((errorType == -3) || (errorType == -1))
			this.outer.lastErrorHtml = html;
	}
}
