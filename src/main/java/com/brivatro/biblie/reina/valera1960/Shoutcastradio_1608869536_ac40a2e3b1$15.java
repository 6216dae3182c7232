/*
 * Receives the result of a StreamInfoTask lookup for one AudioItem on behalf of the activity.
 * Success passes the item and its StreamInfo to showTrackInfoDialog. Failure may keep the returned
 * HTML and then hands a $18 runnable to runOnUiThread, which clears the dialog and shows a toast.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869536_ac40a2e3b1$15 implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608869536_ac40a2e3b1 activity;
    final AudioItem item;

    Shoutcastradio_1608869536_ac40a2e3b1$15(final Shoutcastradio_1608869536_ac40a2e3b1 activity, final AudioItem item)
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
        // Only error codes -3 and -1 keep the returned HTML on the activity. All other codes leave it
        // as it is. Either way the user is told.
        if (errorCode == -3 || errorCode == -1)
            this.activity.lastBadHtml = html;
        // runOnUiThread runs the dialog and toast work on the UI thread, whichever thread calls
        // onError.
        this.activity.runOnUiThread(new Shoutcastradio_1608869536_ac40a2e3b1$18(this.activity));
    }
}
