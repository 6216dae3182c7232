/*
 * Passes the result of a stream info lookup for one audio item back to its activity: success opens
 * the activity's track info dialog with that stream info, and failure may record the returned text
 * on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608870148_bce4fd868f$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608870148_bce4fd868f activity;
    final AudioItem item;

    Shoutcastradio_1608870148_bce4fd868f$15(Shoutcastradio_1608870148_bce4fd868f activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        activity.showTrackInfoDialog(item, streamInfo);
    }

    @Override
    public final void onError(String lastBadHtml, int reason) {
        // Only these failure codes keep the returned text.
        if (reason == -3 || reason == -1) {
            // Any other reason code leaves the earlier lastBadHtml value as it was.
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
