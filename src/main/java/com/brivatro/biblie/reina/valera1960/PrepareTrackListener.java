/*
 * Passes stream info for one AudioItem on to the activity's prepareTrackInfo. On error it keeps
 * the response text in the activity's lastBadHtml only for codes -3 and -1, and ignores every
 * other code.
 */
package com.brivatro.biblie.reina.valera1960;

final class PrepareTrackListener implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1608869884_333391f055 activity;
	
	final AudioItem item;
	
	PrepareTrackListener(Shoutcastradio_1608869884_333391f055 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		this.activity.prepareTrackInfo(this.item, streamInfo);
	}
	
	@Override
	public final void onError(String response, int code)
	{
		if ((code == -3) || (code == -1)) {
			this.activity.lastBadHtml = response;
		}
	}
}
