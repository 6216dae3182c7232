/*
 * Forwards a stream-info result for the given audio item to the outer activity; on error codes -3
 * or -1 it keeps the message in the activity's lastErrorMessage, and other codes are ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865133_0cc820a554$15 implements StreamInfoFetcher.TrackListener {
    final Shoutcastradio_1608865133_0cc820a554 outer;

    final AudioItem item;

    Shoutcastradio_1608865133_0cc820a554$15(Shoutcastradio_1608865133_0cc820a554 activity, AudioItem audioitem) {
        super();
        outer = activity;
        this.item = audioitem;
    }

	@Override
	public final void onStreamInfo(StreamInfo result) {
		Shoutcastradio_1608865133_0cc820a554.access$3000(this.outer, this.item, result);
	}
	
	@Override
	public final void onError(String msg, int code) {
		if (code == -3 || code == -1) {
			outer.lastErrorMessage = msg;
		}
	}

}
