/*
 * Bridges a stream lookup back to the activity: resolved stream info goes, with the captured item,
 * to an activity helper, while an error only records its message.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioPlayerActivity$15 implements StreamResolver.TrackListener {
	final ShoutcastradioPlayerActivity activity;
	final AudioItem item;

  ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		ShoutcastradioPlayerActivity.access$3000(this.activity, item, streamInfo);
	}

	@Override
	public final void onError(String message, int errorCode)
	{
		// Only these error codes keep the message for the activity.
		if ((errorCode == -3) || (errorCode == -1))
			this.activity.errorMessage = message;
	}
}
