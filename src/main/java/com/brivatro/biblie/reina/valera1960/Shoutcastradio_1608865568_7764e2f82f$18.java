package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Handles a failed track info lookup.
 */
final class Shoutcastradio_1608865568_7764e2f82f$18 implements Runnable {
  final Shoutcastradio_1608865568_7764e2f82f this$0;

  Shoutcastradio_1608865568_7764e2f82f$18(Shoutcastradio_1608865568_7764e2f82f activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // The duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it does not stay on screen
    // behind the toast.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
