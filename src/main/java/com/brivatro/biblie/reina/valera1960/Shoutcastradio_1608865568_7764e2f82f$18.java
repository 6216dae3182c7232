package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Handles a failed track info lookup.
 */
final class Shoutcastradio_1608865568_7764e2f82f$18 implements Runnable {
  final Shoutcastradio_1608865568_7764e2f82f activity;

  Shoutcastradio_1608865568_7764e2f82f$18(Shoutcastradio_1608865568_7764e2f82f activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dialog 3 is removed first so it does not stay on screen behind the toast.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
