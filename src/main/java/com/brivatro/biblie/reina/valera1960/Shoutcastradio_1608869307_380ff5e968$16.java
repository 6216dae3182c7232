/*
 * When track info arrives, removes dialog 3 and fills the activity's track info fields from the
 * item's title and description and from iInfo's artist, album and year. Those three are set to
 * empty strings when iInfo is null. The shoutcast field is cleared before dialog 2 is shown.
 */
package com.brivatro.biblie.reina.valera1960;

final class Shoutcastradio_1608869307_380ff5e968$16 implements InfoCallback
  {
    final Shoutcastradio_1608869307_380ff5e968 activity;

    final AudioItem item;

    Shoutcastradio_1608869307_380ff5e968$16(Shoutcastradio_1608869307_380ff5e968 activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo iInfo)
    {
      activity.removeDialog(3);
      activity.trackInfoTitle = item.title;
      if(iInfo != null)
      {
        activity.trackInfoArtist = iInfo.artist;
        activity.trackInfoAlbum = iInfo.album;
        activity.trackInfoYear = iInfo.year;
      }
      else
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
