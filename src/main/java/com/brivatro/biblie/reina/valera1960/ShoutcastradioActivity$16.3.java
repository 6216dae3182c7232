/*
 * Handles a track-info result for one AudioItem: it closes dialog 3, copies the item's url and
 * name plus the track's title, artist and album into the activity, marks info as loaded and then
 * opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$16 implements InfoCallback {
   final ShoutcastradioActivity activity;
   final AudioItem item;

   ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      ShoutcastradioActivity.access$4700(this.activity);
      this.activity.url = this.item.url;
      if(trackInfo != null) {
         this.activity.trackTitle = trackInfo.title;
         this.activity.artistName = trackInfo.artist;
         this.activity.albumName = trackInfo.album;
      } else {
         this.activity.trackTitle = "";
         this.activity.artistName = "";
         this.activity.albumName = "";
      }

      this.activity.subtitle = "";
      this.activity.name = this.item.name;
      ShoutcastradioActivity.access$4500(this.activity);
      this.activity.infoLoaded = true;
      ShoutcastradioActivity.access$4900(this.activity);
      this.activity.showDialog(2);
   }
}
