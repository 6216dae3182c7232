/*
 * Forwards a track resolver's result for one audio item to the activity's static handler, and
 * keeps status messages for only two codes.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements TrackResolver.Callback {
    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        ShoutcastradioActivity.handleTrackResult(this.outer, this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // guarda a mensagem apenas para os códigos -3 e -1
        if (code == -3 || code == -1) {
            // Any other code leaves statusMessage as it was, so it holds the last message sent
            // with code -3 or -1.
            this.outer.statusMessage = message;
        }
    }
}
