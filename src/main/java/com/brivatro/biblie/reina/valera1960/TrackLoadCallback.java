/*
 * Forwards stream info, together with the item captured at construction, to outer.showTrackInfo;
 * on error it only records the response HTML, and does nothing else.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackLoadCallback implements StreamInfoTask.TrackListener
{

    final AudioItem item;
    final Shoutcastradio_1608869757_edcbe3548e outer;

    TrackLoadCallback(Shoutcastradio_1608869757_edcbe3548e shoutcastradio, AudioItem audioitem)
    {
        this.outer = shoutcastradio;
        this.item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        outer.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int errorType)
    {
        // keep the response only for error types -3 and -1
        if (errorType == -3 || errorType == -1)
            outer.lastBadHtml = html;
    }
}
