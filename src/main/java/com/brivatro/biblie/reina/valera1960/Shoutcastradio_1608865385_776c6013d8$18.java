package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865385_776c6013d8$18
  implements Runnable
{
  final Shoutcastradio_1608865385_776c6013d8 owner;
  
  Shoutcastradio_1608865385_776c6013d8$18(Shoutcastradio_1608865385_776c6013d8 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    // Dialog 3 is removed first so it does not stay open behind the message.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
