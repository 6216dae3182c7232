/*
 * Handles the result of a stream-info lookup for one AudioItem on behalf of the activity: a result
 * goes with the item to showTrackInfoDialog, and an error closes the progress dialog and shows a
 * toast through $18.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865513_6c5458e0b7$15 implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1608865513_6c5458e0b7 activity;
    final AudioItem item;
    
    Shoutcastradio_1608865513_6c5458e0b7$15(final Shoutcastradio_1608865513_6c5458e0b7 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo info) {
        this.activity.showTrackInfoDialog(this.item, info);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only these two failure codes keep s in lastBadHtml; the error is reported for every code.
        if (n == -3 || n == -1) {
            this.activity.lastBadHtml = s;
        }
        // runOnUiThread makes the dialog removal and the toast run on the UI thread, whichever
        // thread calls onError.
        this.activity.runOnUiThread(new Shoutcastradio_1608865513_6c5458e0b7$18(this.activity));
    }
}
