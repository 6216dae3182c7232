package com.brivatro.biblie.reina.valera1960;

/**
 * Opens dialog 2 for an item using only its title and description, with every other track-info
 * field blanked; it runs the same steps as the lookup callback but calls access$4900 earlier.
 */
final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradio, AudioItem audioitem) {

        this.activity = shoutcastradio;
        this.item = audioitem;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);
        ShoutcastradioActivity.access$4700(activity);
        ShoutcastradioActivity.access$4900(activity);
        activity.trackInfoTitle = item.title;
        // Blanking clears values left from a previously shown item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        ShoutcastradioActivity.access$4500(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
