/*
 * Forwards stream results for one fixed audio item to the activity. A successful lookup goes to
 * prepareTrackInfo, and some errors keep their message in the activity's lastBadHtml field.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869835_91f38a50eb$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1608869835_91f38a50eb activity;
    final AudioItem audioItem;

    Shoutcastradio_1608869835_91f38a50eb$15(final Shoutcastradio_1608869835_91f38a50eb shoutcastRadioActivity,
                                            final AudioItem audioItem) {
        this.activity = shoutcastRadioActivity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.activity.prepareTrackInfo(this.audioItem, info);
    }

    @Override
    public final void onError(final String msg, final int id) {
        // Only error ids -3 and -1 record the message; any other id is ignored, and lastBadHtml
        // keeps its previous value.
        if (id == -3 || id == -1) {
            this.activity.lastBadHtml = msg;
        }
    }
}
