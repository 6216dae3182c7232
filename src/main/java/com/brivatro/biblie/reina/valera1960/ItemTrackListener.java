/*
 * Passes the outcome of a stream-info request to the activity. A result goes to showTrackInfo with
 * this item, and an error keeps its HTML only for status codes -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class ItemTrackListener implements StreamInfoTask.TrackListener {
    private final Shoutcastradio_1608865552_ebca4cbc56 activity;
    final AudioItem item;

    ItemTrackListener(Shoutcastradio_1608865552_ebca4cbc56 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.activity.showTrackInfo(this.item, info, null);
    }

    @Override
    public final void onError(String html, int statusCode) {
        if(statusCode == -3 || statusCode == -1) {
            this.activity.lastBadHtml = html;
        }

    }
}
