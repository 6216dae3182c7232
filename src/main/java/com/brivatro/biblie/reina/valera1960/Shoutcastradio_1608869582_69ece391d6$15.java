/*
 * Passes the result of a stream-info lookup for one AudioItem back to the activity: info goes to
 * showTrackInfo together with that item, and some errors keep the given HTML.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869582_69ece391d6$15 implements StreamInfoTask.TrackListener
{
    final AudioItem item;
    final Shoutcastradio_1608869582_69ece391d6 activity;
     
    Shoutcastradio_1608869582_69ece391d6$15(final Shoutcastradio_1608869582_69ece391d6 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int n) {
        // Only codes -3 and -1 store the HTML in lastBadHtml; any other code leaves it unchanged.
        if (n == -3 || n == -1) {
            this.activity.lastBadHtml = lastBadHtml; 
        }
    }
}
