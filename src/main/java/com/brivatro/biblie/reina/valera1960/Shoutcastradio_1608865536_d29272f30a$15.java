/*
 * Listens for results about one audio item. Stream info opens the activity's track info dialog for
 * that item, and for response codes -3 or -1 the returned HTML is stored in the activity's
 * lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865536_d29272f30a$15 implements TrackListener {
    final Shoutcastradio_1608865536_d29272f30a activity;
    final AudioItem item;

    Shoutcastradio_1608865536_d29272f30a$15(Shoutcastradio_1608865536_d29272f30a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo tracks) {
        Shoutcastradio_1608865536_d29272f30a.showTrackInfoDialog(this.activity, this.item, tracks);
    }

    @Override
    public final void onResponse(String html, int httpCode) {
        if (httpCode == -3 || httpCode == -1) {
            this.activity.lastBadHtml = html;
        }
    }
}
