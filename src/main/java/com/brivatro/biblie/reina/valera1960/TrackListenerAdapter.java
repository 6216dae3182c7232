/*
 * Forwards stream-info events for one item to the activity. Stream info goes to the activity's
 * handler together with the item, and some errors record their message.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackListenerAdapter implements StreamInfoTask.TrackListener {
    final AudioItem item;
    final Shoutcastradio_1608865457_11cb40a847 activity;

    TrackListenerAdapter(Shoutcastradio_1608865457_11cb40a847 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        Shoutcastradio_1608865457_11cb40a847.handleStreamInfo(this.activity, this.item, streamInfo);
    }

    @Override
    public final void onError(String str, int i) {
        // codes -3 and -1 carry an error message
        if (i == -3 || i == -1) {
            this.activity.lastError = str;
        }
    }
}
