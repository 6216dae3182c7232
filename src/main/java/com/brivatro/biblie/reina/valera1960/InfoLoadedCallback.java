/*
 * Takes the result of a track-info lookup and shows it on the given activity. It removes dialog 3,
 * copies the item's title and description and the result's artist, album and year into the
 * activity's fields, and then shows dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class InfoLoadedCallback implements InfoCallback
{
    final Shoutcastradio_1608869536_ac40a2e3b1 activity;
    final AudioItem item;
    
    InfoLoadedCallback(final Shoutcastradio_1608869536_ac40a2e3b1 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // retrieved track info, now show it...
        this.activity.removeDialog(3);

        this.activity.trackInfoTitle = this.item.title;
        // A null result blanks artist, album and year, so values left from an earlier track are
        // not shown. The shoutcast field is blanked in both cases.
        if (info != null)
        {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;

        this.activity.showingTrackInfo = true;

        this.activity.showDialog(2);
    }
}
