/*
 * Closes dialog 3 and tells the user, in a long toast, that track info could not be obtained; no
 * activity fields change.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
   final ShoutcastradioActivity activity;

   ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
