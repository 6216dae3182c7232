package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoListener implements StreamInfoFetcher.TrackListener
{
    final Shoutcastradio_1608869536_ac40a2e3b1 activity;
    final AudioItem item;

    ShowTrackInfoListener(final Shoutcastradio_1608869536_ac40a2e3b1 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        this.activity.showTrackInfoDialog(this.item, info);
    }


    @Override
    public final void onError(String html, int errorCode)
    {
        // Only error codes -3 and -1 keep the returned HTML on the activity. All other codes are
        // ignored.
        if (errorCode == -3 || errorCode == -1)
            this.activity.lastBadHtml = html;
    }
}
