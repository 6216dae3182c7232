/*
 * Runnable that keeps a reference to the owner activity and, when run, clears dialog 3 and shows a
 * long toast.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that track info could not be fetched.
 */
final class Shoutcastradio_1608869934_6dc9f6b7f0$18 implements Runnable { 

    final Shoutcastradio_1608869934_6dc9f6b7f0 owner;

    Shoutcastradio_1608869934_6dc9f6b7f0$18(Shoutcastradio_1608869934_6dc9f6b7f0 owner) { 
      this.owner = owner;
    } 

    @Override
    public final void run() { 
      /* 3: progress dialog */
      owner.removeDialog(3);
      // owner serves as the Context for the toast.
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    } 
}
