/*
 * Listener for resolving one audio item's stream. A resolved StreamInfo is handed with the
 * activity and item to the activity's prepareTrackInfo. On error IDs -3 and -1, the page contents
 * are kept in the activity's lastBad7Html, and other error IDs are ignored.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865271_8250b00a80$15 implements StreamInfoResolver.TrackListener {

    Shoutcastradio_1608865271_8250b00a80$15(Shoutcastradio_1608865271_8250b00a80 shoutcastradio_1608865271_8250b00a80, AudioItem audioitem) {
        activity = shoutcastradio_1608865271_8250b00a80;
        item = audioitem;
    }

    @Override
    public final void onResolved(StreamInfo info) {
        Shoutcastradio_1608865271_8250b00a80.prepareTrackInfo(activity, item, info);
    }

    @Override
    public final void onResolveError(String pageContents, int errorID) {
        switch (errorID) {
            case -3:
            case -1: 
                activity.lastBad7Html = pageContents;
                break;

            default:
                break;
        }
    }

    final Shoutcastradio_1608865271_8250b00a80 activity;
    final AudioItem item;
}
