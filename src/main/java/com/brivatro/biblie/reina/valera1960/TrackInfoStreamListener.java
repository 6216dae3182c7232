/*
 * Passes stream info for one item to the activity's showTrackInfo; on errors of type -3 or -1 it
 * keeps the returned HTML on the activity, ignoring other types.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoStreamListener implements StreamInfoTask.TrackListener {

	final Shoutcastradio_1608869909_1120366cb2 activity;
	final private AudioItem item;

	TrackInfoStreamListener(Shoutcastradio_1608869909_1120366cb2 activityRef, AudioItem streamItem) {
		activity = activityRef;
		item = streamItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		activity.showTrackInfo(item, info, null, null, null);
	}

	@Override
	public final void onError(String html, int type) {
		if (type == -3 || type == -1) {
			activity.lastBadHtml = html;
		}
	}
}
