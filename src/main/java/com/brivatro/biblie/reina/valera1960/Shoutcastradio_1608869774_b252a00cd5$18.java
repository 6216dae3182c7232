/*
 * Failure path for the activity's track-info lookup: it holds only the activity and, when run,
 * tells the user that no track info is available.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869774_b252a00cd5$18
  implements Runnable
{
  final Shoutcastradio_1608869774_b252a00cd5 activity;

  Shoutcastradio_1608869774_b252a00cd5$18(Shoutcastradio_1608869774_b252a00cd5 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Removes dialog 3 and shows a long toast.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
