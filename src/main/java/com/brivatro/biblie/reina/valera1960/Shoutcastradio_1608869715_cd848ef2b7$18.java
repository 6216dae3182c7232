/*
 * Closes the track info progress dialog and shows a long toast with the unable_to_get_track_info
 * string. It leaves the outer activity's track info fields untouched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869715_cd848ef2b7$18
  implements Runnable
{
  Shoutcastradio_1608869715_cd848ef2b7$18(final Shoutcastradio_1608869715_cd848ef2b7 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    // close the track info progress dialog
    this.outer
      .removeDialog(
        3);
    Toast.makeText(
      this.outer,
        R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG)
      .show();
  }

  private final Shoutcastradio_1608869715_cd848ef2b7 outer;
}
