/*
 * Passes a fetched stream info for one audio item on to the optimized activity, and on error may
 * record the message there.
 */
package com.brivatro.biblie.reina.valera1960;

final class StreamInfoListener implements StreamInfoFetcher.TrackListener
{
	final AudioItem		item;
	final optimized	outer;

	StreamInfoListener(optimized activity, AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		optimized.access$3000(outer, item, streamInfo);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -1 and -3 store the message; any other code leaves streamErrorMessage as it
		// was.
		if (code == -1 || code == -3)
			outer.streamErrorMessage = message;
	}
}
