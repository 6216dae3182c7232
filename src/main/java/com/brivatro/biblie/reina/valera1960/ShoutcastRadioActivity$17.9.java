/*
 * Shows the track-info dialog for one AudioItem using only its title and description. Artist,
 * album, year and shoutcast fields are left blank.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastRadioActivity$17
    implements Runnable
{

    final ShoutcastRadioActivity radio;
    final AudioItem item;

    public final void run()
    {
        radio.removeDialog(3);
        ShoutcastRadioActivity.access$4700(radio);
        // Unlike the InfoCallback path, access$4900 runs here before the fields are set and before
        // access$4500.
        ShoutcastRadioActivity.access$4900(radio);
        radio.trackInfoTitle = item.title;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.description;
        ShoutcastRadioActivity.access$4500(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    ShoutcastRadioActivity$17(ShoutcastRadioActivity activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
        
    }
}
