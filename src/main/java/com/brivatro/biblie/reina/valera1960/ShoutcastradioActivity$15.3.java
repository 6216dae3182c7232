/*
 * Relays stream-info results for one AudioItem back to its activity: successful info goes to
 * access$3000, and an error message is stored only for codes -3 or -1.
 */
package com.brivatro.biblie.reina.valera1960;

final class ShoutcastradioActivity$15 implements StreamInfoTask.TrackListener {
   final ShoutcastradioActivity activity;
   final AudioItem item;

   ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo streamInfo) {
      ShoutcastradioActivity.access$3000(this.activity, this.item, streamInfo);
   }

   @Override
   public final void onError(String message, int code) {
      // Any other error code is ignored, leaving errorMessage unchanged.
      if(code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }

   }
}
