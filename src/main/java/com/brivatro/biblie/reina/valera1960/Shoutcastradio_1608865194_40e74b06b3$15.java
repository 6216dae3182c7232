/*
 * Gets stream info for one AudioItem and shows it through the activity's showTrackInfo without an
 * extra argument. On error it keeps the raw HTML in activity.lastBadHtml only for codes -3 and -1,
 * and ignores every other code.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865194_40e74b06b3$15 implements StreamInfoTask.TrackListener {
    
    final Shoutcastradio_1608865194_40e74b06b3 activity;
    final AudioItem item;
    
    Shoutcastradio_1608865194_40e74b06b3$15(Shoutcastradio_1608865194_40e74b06b3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo trackInfo) {
    	activity.showTrackInfo(item, trackInfo, null);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // these error codes come with the raw response
        if ((errorCode == -3) || (errorCode == -1)) {
        	activity.lastBadHtml = html;
        }
    }
}
