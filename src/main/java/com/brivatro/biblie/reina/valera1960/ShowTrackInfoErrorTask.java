/*
 * Dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer object as the toast's Context.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
    implements Runnable
{

    final Shoutcastradio_1608869757_edcbe3548e outer;

    ShowTrackInfoErrorTask(Shoutcastradio_1608869757_edcbe3548e shoutcastradio)
    {
        outer = shoutcastradio;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
