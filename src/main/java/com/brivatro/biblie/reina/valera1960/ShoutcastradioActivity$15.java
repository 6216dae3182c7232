/*
 * Listener for stream info lookups on one activity and audio item: results go to the activity's
 * access$3000 with the item, and some failures record the URL.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoLoader.TrackListener
{
   final ShoutcastradioActivity activity;
   final AudioItem item;

   ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {this.activity = activity; this.item = item;}

   @Override
   public final void onStreamInfo(StreamInfo info)
   {
      ShoutcastradioActivity.access$3000(activity, item, info);
   }

   @Override
   public final void onError(String url, int reason)
   {
      // Only reasons -3 and -1 set lastBadUrl; any other reason leaves it unchanged.
      if (reason == -3 || reason == -1)
         activity.lastBadUrl = url;
   }
}
