/*
 * Fills the activity from one AudioItem with no track details: it closes dialog 3, sets url and
 * name, blanks title, artist, album and subtitle, marks info loaded and opens dialog 2.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$17 implements Runnable {
   final ShoutcastradioActivity activity;
   final AudioItem item;

   ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      ShoutcastradioActivity.access$4700(this.activity);
      // Unlike the track-info callback, access$4900 runs here before the fields are set rather
      // than after.
      ShoutcastradioActivity.access$4900(this.activity);
      this.activity.url = this.item.url;
      this.activity.trackTitle = "";
      this.activity.artistName = "";
      this.activity.albumName = "";
      this.activity.subtitle = "";
      this.activity.name = this.item.name;
      ShoutcastradioActivity.access$4500(this.activity);
      this.activity.infoLoaded = true;
      this.activity.showDialog(2);
   }
}
