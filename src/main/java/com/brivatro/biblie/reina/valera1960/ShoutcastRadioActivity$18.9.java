/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShoutcastRadioActivity$18
    implements Runnable
{

    final ShoutcastRadioActivity radio;

    public final void run()
    {
        // Removes dialog 3 and shows a toast.
        radio.removeDialog(3);
        // The activity serves as the Toast context.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ShoutcastRadioActivity$18(ShoutcastRadioActivity activity)
    {
        radio = activity;
        
    }
}
