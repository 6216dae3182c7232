package com.brivatro.biblie.reina.valera1960;

/**
 * Passes loaded stream info on to the outer activity and keeps the returned html for some errors.
 */
final class StreamInfoListener implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608869216_3db22ef2c1 outer;
    final AudioItem item;

    StreamInfoListener(Shoutcastradio_1608869216_3db22ef2c1 outerObject, AudioItem audioItem) {
        outer = outerObject;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(StreamInfo info) { Shoutcastradio_1608869216_3db22ef2c1.access$3000(outer, item, info); }

    @Override
    public final void onError(String html, int responseCode) {
        // Only codes -3 and -1 keep the html in lastBadHtml; every other error is dropped without
        // effect.
        switch (responseCode) {
            case -3:
            case -1:
                outer.lastBadHtml = html;
                break;
            default:
                break;
        }
    }
}
