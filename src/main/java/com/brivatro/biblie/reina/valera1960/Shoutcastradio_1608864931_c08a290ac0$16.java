/*
 * Callback that fills the activity's trackInfo fields for one AudioItem and then swaps dialog 3
 * for dialog 2. Title and description always come from the item; artist, album and year come from
 * the TrackInfo when one is given.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608864931_c08a290ac0$16
    implements InfoCallback
{

    final Shoutcastradio_1608864931_c08a290ac0 activity;
    final AudioItem item;

    Shoutcastradio_1608864931_c08a290ac0$16(Shoutcastradio_1608864931_c08a290ac0 shoutcastradio_1608864931_c08a290ac0, AudioItem audioitem)
    {
        activity = shoutcastradio_1608864931_c08a290ac0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
