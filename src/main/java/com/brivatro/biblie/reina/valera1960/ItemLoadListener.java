/*
 * Forwards stream info loaded for one item to the activity, and stores an error message in the
 * activity's streamError only for error codes -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemLoadListener implements TrackListener {
    final AudioItem item;
    final Shoutcastradio_1608865585_7b65d437ed activity;

    ItemLoadListener(Shoutcastradio_1608865585_7b65d437ed activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.onStreamInfoLoaded(this.item, streamInfo);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Any other code is ignored and leaves streamError unchanged.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.streamError = errorMessage;
        }
    }
}
