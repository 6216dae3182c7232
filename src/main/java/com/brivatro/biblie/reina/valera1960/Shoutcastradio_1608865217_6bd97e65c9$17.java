/*
 * Used when track details come from the audio item alone: it replaces dialog 3 with dialog 2 after
 * loading the item's fields into the activity.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608865217_6bd97e65c9$17
    implements Runnable
{
    final Shoutcastradio_1608865217_6bd97e65c9 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        // Shows the item's own title and description with the other fields empty.
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The flag is set before showDialog(2), in the same order as the info callback that also
        // shows dialog 2.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1608865217_6bd97e65c9$17(Shoutcastradio_1608865217_6bd97e65c9 activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
