/*
 * Removes dialog 3 from the owning activity, then shows a long toast saying the track info could
 * not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable
{
    final PlayerActivity owner;

    ToastErrorRunnable(final PlayerActivity owner)
    {
    this.owner = owner;
    }
            
    @Override
    public final void run() 
    {
                owner.removeDialog(3);
                Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
