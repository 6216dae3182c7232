/*
 * Listens for stream info for one track and passes the track and its info to the owner's
 * showTrackInfo; an error with code -3 or -1 stores the remote host in the owner's lastBad7Html,
 * and other codes are ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865309_bcf8a3fde2$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608865309_bcf8a3fde2 owner;
	final AudioItem track;

	Shoutcastradio_1608865309_bcf8a3fde2$15(Shoutcastradio_1608865309_bcf8a3fde2 activity, AudioItem audioitem) {
		owner = activity;
		track = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		owner.showTrackInfo(track, streaminfo);
	}

	@Override
	public final void onError(String remoteHost, int errorCode) {
		if (errorCode == -3 || errorCode == -1)
			owner.lastBad7Html = remoteHost;
	}
}
