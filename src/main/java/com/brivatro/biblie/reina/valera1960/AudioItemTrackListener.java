/*
 * Passes stream-info results for one AudioItem on to the activity, and on error keeps the returned
 * HTML.
 */
package com.brivatro.biblie.reina.valera1960;

final class AudioItemTrackListener implements StreamInfoReader.TrackListener {
	final ShoutcastradioActivity activity;
	final AudioItem item;
	
	AudioItemTrackListener(ShoutcastradioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onStreamInfo(StreamInfo result) {
		ShoutcastradioActivity.onStreamInfoReceived(activity, item, result);
	}

	@Override
	public final void onError(String html, int giveup) {
		// Only give-up codes -3 and -1 store the HTML; any other code leaves lastBadHtml
		// unchanged.
		if (giveup == -3 || giveup == -1) {
			activity.lastBadHtml = html;
		}
	}
}
