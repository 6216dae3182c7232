/*
 * Runnable bound to one activity, which also serves as the toast's context; run shows the
 * unable_to_get_track_info string once dialog 3 is gone.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class Shoutcastradio_1608864948_bbac8085ea$18
  implements Runnable
{
  final Shoutcastradio_1608864948_bbac8085ea activity;

  Shoutcastradio_1608864948_bbac8085ea$18(Shoutcastradio_1608864948_bbac8085ea activity)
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
