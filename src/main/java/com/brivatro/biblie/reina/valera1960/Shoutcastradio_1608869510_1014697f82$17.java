/*
 * Shows dialog 2 for one item with only the station name and URL filled in, clearing artist,
 * title, album and comment. It matches ShowTrackInfoCallback with a null result, except for when
 * access$4900 is called.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShowTrackInfoTask
    implements Runnable
{

    ShowTrackInfoTask(Shoutcastradio_1608869510_1014697f82 shoutcastradio_1608869510_1014697f82, AudioItem item)
    {
        this.outer = shoutcastradio_1608869510_1014697f82;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1608869510_1014697f82.access$4700(outer);
        // Called before the fields are filled and before trackInfoVisible is set.
        Shoutcastradio_1608869510_1014697f82.access$4900(outer);
        outer.trackInfoStation = item.name;
        outer.trackInfoArtist = "";
        outer.trackInfoTitle = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        Shoutcastradio_1608869510_1014697f82.access$4500(outer);
        outer.trackInfoVisible = true;
        outer.showDialog(2);
    }

    final Shoutcastradio_1608869510_1014697f82 outer;
    final AudioItem item;
}
