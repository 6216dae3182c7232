/*
 * Receives stream info for one AudioItem: success passes the item and info to the outer activity
 * through access$3000, and errors with code -3 or -1 store their message in the outer activity's
 * streamError.
 */
package com.brivatro.biblie.reina.valera1960;

final class PrepareTrackListener implements StreamInfoTask.TrackListener
{
    PrepareTrackListener(Shoutcastradio_1608869510_1014697f82 shoutcastradio_1608869510_1014697f82, AudioItem item)
    {
        this.outer = shoutcastradio_1608869510_1014697f82;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        Shoutcastradio_1608869510_1014697f82.access$3000(outer, item, info);
    }

    @Override
    public final void onError(String msg, int code)
    {
        // Any other error code is ignored, and streamError keeps its previous value.
        if (code == -3 || code == -1)
        {
            outer.streamError = msg;
        }
    }

    final Shoutcastradio_1608869510_1014697f82 outer;
    final AudioItem item;
}
