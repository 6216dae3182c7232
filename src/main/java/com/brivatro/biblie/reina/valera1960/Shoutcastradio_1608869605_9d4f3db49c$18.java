package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608869605_9d4f3db49c$18
  implements Runnable
{
  final Shoutcastradio_1608869605_9d4f3db49c outer;
  
  Shoutcastradio_1608869605_9d4f3db49c$18(Shoutcastradio_1608869605_9d4f3db49c activity) { outer = activity; }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // Dialog 3 is removed first, so the toast does not sit behind it.
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
