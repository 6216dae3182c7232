/*
 * Forwards stream info for one captured audio item to the activity's track-info preparation, and
 * stores some error messages on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoFetcher.TrackListener {

	final ShoutcastradioActivity activity;
	
	final AudioItem item;
	
	ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		ShoutcastradioActivity.prepareTrackInfo(activity, item, streaminfo);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Any other error code is dropped, and streamError keeps its previous value.
		if (i == -3 || i == -1)
			activity.streamError = s;
	}
}
