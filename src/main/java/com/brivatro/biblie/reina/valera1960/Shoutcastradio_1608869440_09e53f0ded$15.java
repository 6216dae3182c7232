package com.brivatro.biblie.reina.valera1960;

/**
 * Receives stream info for one item and opens its track info dialog.
 */
final class Shoutcastradio_1608869440_09e53f0ded$15 implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1608869440_09e53f0ded this$0;
    final AudioItem val$item;

    Shoutcastradio_1608869440_09e53f0ded$15(Shoutcastradio_1608869440_09e53f0ded this$0, AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this$0.showTrackInfoDialog(val$item, streamInfo);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only error codes -3 and -1 keep the HTML; any other error is ignored.
        if (errorCode == -3 || errorCode == -1) {
            // remember most recent bad HTML
            this$0.lastBadHtml = html;
        }
    }
}
