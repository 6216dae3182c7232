/*
 * Stream-info listener bound to one player and one AudioItem: a successful result is passed to the
 * player with that item, and error codes -3 and -1 store the returned HTML on the player.
 */
package com.brivatro.biblie.reina.valera1960;

final class TrackInfoListener implements StreamInfoTask.TrackListener
{
    @Override
    public final void onStreamInfo(StreamInfo si)
    {
        Shoutcastradio_Player.access$3000(outer, audioItem, si);
    }

    @Override
    public final void onError(String html, int result)
    {
        if (result == -3 || result == -1)
        {
            outer.lastBadHtml = html;
        }
    }

    TrackInfoListener(Shoutcastradio_Player activity, AudioItem pAudioItem) {
        outer = activity;
        audioItem = pAudioItem;
    }

    final AudioItem audioItem;
    final Shoutcastradio_Player outer;
}
