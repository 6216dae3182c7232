/*
 * Passes StreamInfoTask results for one track to the activity: successful stream info goes to
 * showTrackInfo, and some errors store their text in the activity's lastBadHtml field.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoListener implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608864915_110d03cf1f activity;
    final AudioItem track;

    ShowTrackInfoListener(Shoutcastradio_1608864915_110d03cf1f shoutcastradio_1608864915_110d03cf1f, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864915_110d03cf1f;
        track = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        activity.showTrackInfo(track, streaminfo, null);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 record the text; every other error code is ignored and shows
        // nothing.
        if (i == -3 || i == -1)
        {
            activity.lastBadHtml = s;
        }
    }
}
