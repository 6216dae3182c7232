package com.brivatro.biblie.reina.valera1960;

/** Listener for the stream info of an audio item. */
final class Shoutcastradio_1608865496_c97c8a3171$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608865496_c97c8a3171 owner;
	final AudioItem			audioItem;

	Shoutcastradio_1608865496_c97c8a3171$15(Shoutcastradio_1608865496_c97c8a3171 activity, AudioItem item)
	{
		this.owner = activity;
		audioItem = item;
	}
	
	/**
	 * Called with the stream info got for the audio item.
	 * 
	 * @param streamInfo
	 *         the stream info.
	 */
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		owner.showTrackInfoDialog(audioItem, streamInfo);
	}
	
	@Override
	public final void onError(String html, int statusCode) {
		// Only status codes -3 and -1 keep the HTML in lastBadHtml. Any other code leaves the
		// previously saved page as it is.
		if (statusCode == -3 || statusCode == -1) {
			owner.lastBadHtml = html;
		}
		owner.runOnUiThread(new Shoutcastradio_1608865496_c97c8a3171$18(owner));
	}
}
