/*
 * Callback that, when track info arrives, closes dialog 3, fills the activity's track-info fields
 * from the audio item and the result, and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback
{
   final ShoutcastradioActivity activity;
   final AudioItem item;

   ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {this.activity = activity; this.item = item;}

   @Override
   public final void onTrackInfo(TrackInfo trackInfo)
   {
      activity.removeDialog(3);
      ShoutcastradioActivity.access$4700(activity);
      activity.trackInfoTitle = item.title;
      // A null result blanks artist, album and year so values from an earlier item are not shown,
      // while title and description always come from the item and the shoutcast field is always
      // blank.
      if (trackInfo != null)
      {
         activity.trackInfoArtist = trackInfo.artist;
         activity.trackInfoAlbum = trackInfo.album;
         activity.trackInfoYear = trackInfo.year;
      }
      else
      {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      ShoutcastradioActivity.access$4500(activity);
      activity.showingTrackInfo = true;
      ShoutcastradioActivity.access$4900(activity);
      activity.showDialog(2);
   }
}
