/*
 * Passes stream callbacks for one audio item back to its activity: stream info goes to access$3000
 * along with the item, and status text is kept only for codes -3 and -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865288_10c7ef20cb$15 implements StreamInfoLoader.TrackListener {
    final Shoutcastradio_1608865288_10c7ef20cb activity;
    final AudioItem item;

    Shoutcastradio_1608865288_10c7ef20cb$15(Shoutcastradio_1608865288_10c7ef20cb shoutcastradio_1608865288_10c7ef20cb, AudioItem audioItem) {
        this.activity = shoutcastradio_1608865288_10c7ef20cb;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        Shoutcastradio_1608865288_10c7ef20cb.access$3000(this.activity, this.item, streamInfo);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Any other code leaves streamMessage as it was.
        if (i == -3 || i == -1) {
            this.activity.streamMessage = str;
        }
    }
}
