/*
 * Maps an activity to its index in the R.array.activity_000_classes list of class names, and turns
 * an index back into that activity's label.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import java.util.Arrays;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** Handles the theme items of an options menu; the app's menus have none. */
    public static boolean onOptionsItemSelected(Context context, MenuItem item) {
        return false;
    }

    /** Index of a screen among the launcher's entries (R.array.activity_000_classes), -1 when it is none of them. */
    public static int getThemeId(Context context) {
        // Compares simple class names, so a context whose class is not in the list gives -1.
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes)).indexOf(context.getClass().getSimpleName());
    }

    /** Name of the launcher's entry index: its screen's title, or the app's name. */
    public static String getThemeName(Context context, int index) {
        // Each entry is a class name relative to the package, joined to the package name with a
        // dot to name the component.
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        try {
            if (index >= 0 && index < classNames.length) {
                PackageManager packageManager = context.getPackageManager();
                // loadLabel returns the activity's own label, or the application's label when the
                // activity sets none.
                return packageManager.getActivityInfo(new ComponentName(context, context.getPackageName() + "." + classNames[index]), 0)
                        .loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Out-of-range indexes and unknown components both fall back to the app name.
        return context.getString(R.string.app_name);
    }
}
