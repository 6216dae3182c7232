/*
 * For one AudioItem, clears artist, album, year and trackInfoShoutcast, takes title and
 * description from the item, sets showingTrackInfo and swaps dialog 3 for dialog 2, the same
 * result the Shoutcastradio_1608864931_c08a290ac0$16 callback gives when its TrackInfo is null.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864931_c08a290ac0$17
    implements Runnable
{

    final Shoutcastradio_1608864931_c08a290ac0 activity;
    final AudioItem item;

    Shoutcastradio_1608864931_c08a290ac0$17(Shoutcastradio_1608864931_c08a290ac0 shoutcastradio_1608864931_c08a290ac0, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864931_c08a290ac0;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
