package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865217_6bd97e65c9$15
    implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608865217_6bd97e65c9 activity;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streamInfo)
    {
        // Stream info is passed straight to the outer activity for display.
        activity.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String html, int failureReason)
    {
        // Only failure codes -3 and -1 keep the returned HTML in lastBadHtml; any other code leaves
        // it as it is. Either way the user is told.
        if (failureReason == -3 || failureReason == -1)
        {
            activity.lastBadHtml = html;
        }
        activity.runOnUiThread(new Shoutcastradio_1608865217_6bd97e65c9$18(activity));
    }

    Shoutcastradio_1608865217_6bd97e65c9$15(Shoutcastradio_1608865217_6bd97e65c9 activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
