/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string on the outer
 * activity.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class TrackInfoErrorTask
    implements Runnable
{

    TrackInfoErrorTask(Shoutcastradio_1608869510_1014697f82 shoutcastradio_1608869510_1014697f82)
    {
        this.outer = shoutcastradio_1608869510_1014697f82;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }

    final Shoutcastradio_1608869510_1014697f82 outer;
}
