package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.view.MenuItem;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** Handles the theme items of an options menu; the app's menus have none. */
    public static boolean onOptionsItemSelected(Context context, MenuItem item) {
        return false;
    }
}
