/*
 * Listener tied to one activity and one audio item. Stream info is passed to prepareTrackInfo
 * together with that item, and some errors store their message on the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_Radio_Player$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_Radio_Player activity;
    final AudioItem item;
    
    Shoutcastradio_Radio_Player$15 (Shoutcastradio_Radio_Player activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message in lastBad7Html. Any other code is ignored and
        // leaves the earlier value in place.
        if (code == -3 || code == -1) {
            activity.lastBad7Html = message;
        }
    }
    
    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.prepareTrackInfo(item, info);
    }
}
