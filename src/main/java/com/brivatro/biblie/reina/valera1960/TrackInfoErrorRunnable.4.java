/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched. It
 * leaves the activity's track info fields as they were.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  private final Shoutcastradio_1608869812_839f92bc98 activity;

  TrackInfoErrorRunnable(Shoutcastradio_1608869812_839f92bc98 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Dialog 3 is the progress dialog
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
