/*
 * Receives StreamInfoTask results for one AudioItem on behalf of the outer activity. Success hands
 * the item and info to showTrackInfo. Failure may keep the returned html and then posts
 * InfoFailedRunnable to the UI thread.
 */
package com.brivatro.biblie.reina.valera1960;

/**
 * Passes loaded stream info on to the outer activity and keeps the returned html for some errors.
 */
final class Shoutcastradio_1608869216_3db22ef2c1$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    final AudioItem item;

    Shoutcastradio_1608869216_3db22ef2c1$15(Shoutcastradio_1608869216_3db22ef2c1 outerObject, AudioItem audioItem) {
        outer = outerObject;
        item = audioItem;
    }

    /**
     * Called straight through, not posted to the UI thread as onError's runnable is, so
     * showTrackInfo runs on whatever thread StreamInfoTask calls back on.
     */
    @Override
    public final void onStreamInfo(StreamInfo info) { outer.showTrackInfo(item, info); }

    @Override
    public final void onError(String html, int responseCode) {
        // Only codes -3 and -1 keep the html in lastBadHtml; every other error leaves it as it
        // is. Either way the user is told.
        switch (responseCode) {
            case -3:
            case -1:
                outer.lastBadHtml = html;
                break;
            default:
                break;
        }
        // runOnUiThread makes InfoFailedRunnable run on the main thread whatever thread delivered
        // the error.
        outer.runOnUiThread(new InfoFailedRunnable(outer));
    }
}
