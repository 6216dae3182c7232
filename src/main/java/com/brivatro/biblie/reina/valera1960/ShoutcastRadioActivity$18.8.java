/*
 * Ends a failed track-info lookup by removing dialog 3 and showing a long toast. It leaves the
 * activity's track fields untouched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastRadioActivity$18
  implements Runnable
{
  final ShoutcastRadioActivity activity;

  ShoutcastRadioActivity$18(ShoutcastRadioActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
