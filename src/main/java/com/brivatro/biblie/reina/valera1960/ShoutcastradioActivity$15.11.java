/*
 * Passes the result of a stream info request for one audio item back to the owning activity.
 * Success shows the track info; two error codes store the returned page source.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoRequest.TrackListener {
	ShoutcastradioActivity$15(ShoutcastradioActivity parent,
			AudioItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		parent.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String htmlSource, int responseCode) {
		// Any other response code leaves lastBadHtml unchanged.
		if (responseCode == -3 || responseCode == -1) {
			parent.lastBadHtml = htmlSource;
		}
	}

	private final ShoutcastradioActivity parent;
	private final AudioItem item;
}
