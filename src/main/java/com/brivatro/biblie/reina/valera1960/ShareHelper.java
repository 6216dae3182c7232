/*
 * Builds a plain-text send intent whose text is the app's name; the caller decides how to start
 * it.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.content.Intent;

public final class ShareHelper {
    private ShareHelper() {
    }

    /** An ACTION_SEND intent that shares the app by its name. */
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }
}
