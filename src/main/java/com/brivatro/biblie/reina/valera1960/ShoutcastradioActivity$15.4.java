/*
 * Forwards the stream-resolver results for one item to the activity: a resolved stream goes to
 * showTrackInfo with that item, and a failure only stores the returned HTML.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamResolver.TrackListener {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    @Override
    public final void onResolved(StreamInfo streaminfo)
    {
        activity.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onResolveFailed(String html, int message)
    {
        // Any other failure code leaves lastBadHtml as it was, keeping HTML from an earlier -3 or
        // -1 failure.
        if(message == -3 || message == -1)
            activity.lastBadHtml = html;
    }

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
