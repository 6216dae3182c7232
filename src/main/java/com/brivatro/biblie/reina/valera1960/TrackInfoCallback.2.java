package com.brivatro.biblie.reina.valera1960;

/**
 * Shows the track info of an item once its stream info is known, and
 * remembers the URL reported with error codes -3 and -1.
 */
final class TrackInfoCallback implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1608869674_99232839ab activity;
    final AudioItem item;

    TrackInfoCallback(final Shoutcastradio_1608869674_99232839ab activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    // Shows the Track Info once the stream info has been determined
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        // Runs once the stream info has been determined.
        activity.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(final String url, int httpError) {
        // Only these two codes record the URL; every other code is ignored.
        if (httpError == -3 || httpError == -1) {
            activity.mLastBad7Html = url;
        }
        activity.runOnUiThread(new TrackInfoErrorTask(activity));
    }
}
