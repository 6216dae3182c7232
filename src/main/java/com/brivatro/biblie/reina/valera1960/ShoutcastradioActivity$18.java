/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable
{
   final ShoutcastradioActivity activity;

   ShoutcastradioActivity$18(ShoutcastradioActivity activity) {this.activity = activity;}

   @Override
   public final void run()
   {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
