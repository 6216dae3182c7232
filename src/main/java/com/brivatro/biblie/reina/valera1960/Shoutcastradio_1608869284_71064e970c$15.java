/*
 * Listens for stream info about one track. On success it passes the track and the result to the
 * activity's showTrackInfo.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869284_71064e970c$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608869284_71064e970c activity;
	final AudioItem track;

	Shoutcastradio_1608869284_71064e970c$15(Shoutcastradio_1608869284_71064e970c shoutcastradio, AudioItem audioitem) {
		activity = shoutcastradio;
		track = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		activity.showTrackInfo(track, streaminfo);
	}

	@Override
	public final void onError(String response, int code) {
		// keep the response only for error codes -3 and -1
		if (code == -3 || code == -1) {
			// Responses with other codes are dropped, and lastBadHtml keeps its earlier value.
			activity.lastBadHtml = response;
		}
	}

}
