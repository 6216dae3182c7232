/*
 * Adapts a stream-info lookup for one item back to the activity: results go to access$3000 with
 * the item, and error text is kept only for message types -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoTask.TrackListener {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity shoutcastradio, AudioItem audioitem) {

        this.activity = shoutcastradio;
        this.item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {

        ShoutcastradioActivity.access$3000(activity, item, streaminfo);
    }

    @Override
    public final void onError(String failureMessage, int messageType) {

        // Any other message type drops the message.
        if (messageType == -3 || messageType == -1) {

            activity.lastBadHtml = failureMessage;
        }
    }
}
