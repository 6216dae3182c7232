/*
 * Removes the owner's dialog 3 and shows a long Toast with the unable_to_get_track_info string.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865327_abbcba11c9$18 implements Runnable {
  Shoutcastradio_1608865327_abbcba11c9$18(final Shoutcastradio_1608865327_abbcba11c9 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Shoutcastradio_1608865327_abbcba11c9 owner;
}
