/*
 * Listener for one AudioItem. When the stream info lookup succeeds, it hands that item and the
 * info to the activity's showTrackInfo. When it fails with code -3 or -1, it stores the returned
 * page in the activity's lastBadHtml field.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Passes fetched stream info for one item on to the activity.
 */
final class Shoutcastradio_1608869635_2f494c4800$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608869635_2f494c4800 activity;
    final AudioItem item;

    Shoutcastradio_1608869635_2f494c4800$15(final Shoutcastradio_1608869635_2f494c4800 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        // The item fixed at construction goes along with every result.
        activity.showTrackInfo(item, streamInfo);
    }
    
    /**
     * Only codes -3 and -1 store the page; other codes are ignored.
     */
    @Override
    public final void onError(final String lastBadHtml, final int n) {
        // Keep the page returned by failed lookups
        if (n == -3 || n == -1) {
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
