/*
 * Fills the activity's track-info fields from a TrackInfo callback for one AudioItem. It removes
 * dialog 3, marks track info as showing and then opens dialog 2, with the access$ helpers run
 * between these steps.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$16
    implements InfoCallback
{

    final ShoutcastRadioActivity radio;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        ShoutcastRadioActivity.access$4700(radio);
        radio.trackInfoTitle = item.title;
        // A null trackinfo blanks artist, album and year instead of dereferencing null, so dialog
        // 2 still opens with the item's title and description.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.artist;
            radio.trackInfoAlbum = trackinfo.album;
            radio.trackInfoYear = trackinfo.year;
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is cleared on both branches.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        ShoutcastRadioActivity.access$4500(radio);
        radio.showingTrackInfo = true;
        ShoutcastRadioActivity.access$4900(radio);
        radio.showDialog(2);
    }

    ShoutcastRadioActivity$16(ShoutcastRadioActivity activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
        
    }
}
