/*
 * On the activity's behalf, takes down dialog 3 and shows a long toast saying track info could not
 * be obtained.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608867471_ac91d8db37$18
  implements Runnable
{
  final Shoutcastradio_1608867471_ac91d8db37 activity;

  Shoutcastradio_1608867471_ac91d8db37$18(Shoutcastradio_1608867471_ac91d8db37 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Dialog 3 is removed before the toast.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
