/*
 * Stream-info listener for one audio item: on success it opens the activity's track info dialog
 * with the received info, and on error code -3 or -1 it stores the returned HTML in the activity's
 * lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869440_09e53f0ded$15 implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1608869440_09e53f0ded activity;
    final AudioItem item;

    Shoutcastradio_1608869440_09e53f0ded$15(Shoutcastradio_1608869440_09e53f0ded activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        // The last three arguments are passed as null.
        activity.showTrackInfoDialog(item, streamInfo, null, null, null);
    }

    @Override
    public final void onError(String html, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            // remember most recent bad HTML
            activity.lastBadHtml = html;
        }
    }
}
