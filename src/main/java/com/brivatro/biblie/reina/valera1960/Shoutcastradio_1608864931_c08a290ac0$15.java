/*
 * Listener a StreamInfoTask reports to for one AudioItem: stream info goes with that item to the
 * activity's showTrackInfoDialog, and an error is ignored unless its code is -3 or -1, when the
 * returned HTML is kept in the activity's lastBadHtml.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864931_c08a290ac0$15 implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608864931_c08a290ac0 activity;
    final AudioItem item;
    
    Shoutcastradio_1608864931_c08a290ac0$15(Shoutcastradio_1608864931_c08a290ac0 shoutcastradio_1608864931_c08a290ac0, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864931_c08a290ac0;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        activity.showTrackInfoDialog(item, streaminfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        if (code == -3 || code == -1)
        {
            activity.lastBadHtml = html;
        }
    }
}
