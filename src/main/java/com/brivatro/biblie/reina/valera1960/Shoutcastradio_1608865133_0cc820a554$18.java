/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string resource, using
 * the outer activity as context.
 */
package com.brivatro.biblie.reina.valera1960;

import android.widget.Toast;

final class Shoutcastradio_1608865133_0cc820a554$18 implements Runnable {
    final Shoutcastradio_1608865133_0cc820a554 outer;

    Shoutcastradio_1608865133_0cc820a554$18(Shoutcastradio_1608865133_0cc820a554 activity) {
        super();
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
