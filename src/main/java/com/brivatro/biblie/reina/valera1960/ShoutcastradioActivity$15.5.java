/*
 * Passes stream metadata for one AudioItem to the owning activity's showTrackInfo; on error it
 * stores the error text in lastBadHtml, but only for codes -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

// Inner class to implement a track listener
final class ShoutcastradioActivity$15 implements StreamInfoTask.TrackListener {
    final ShoutcastradioActivity activity;
    final AudioItem item;
    ShoutcastradioActivity$15(ShoutcastradioActivity shoutcastradioActivity,
                               AudioItem audioitem) {
        activity = shoutcastradioActivity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        activity.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Any other error code is ignored and leaves lastBadHtml as it was.
        if (i == -3 || i == -1) activity.lastBadHtml = s;
    }
}
