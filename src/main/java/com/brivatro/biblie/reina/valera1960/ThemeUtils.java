/*
 * Static helpers that resolve theme attributes to resource ids or colours, and that wrap a context
 * in another theme.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.util.TypedValue;

/** Looks up the toolbar theme and its colours. */
public final class ThemeUtils {
	private ThemeUtils() {
	}

	/** The resource id that the theme attribute names, 0 when it is unset. */
	public static int resolveThemeAttr(Context context, int attrResId) {
		TypedValue value = new TypedValue();
		// With resolveRefs set to true, references are followed to the end, so the returned id is
		// the final resource.
		return context.getTheme().resolveAttribute(attrResId, value, true) ? value.resourceId : 0;
	}

	public static Context getThemedContext(Context context, int themeResId) {
		// Each call makes a new wrapper, and styled lookups on it apply themeResId over the base
		// context's theme.
		return new ContextThemeWrapper(context, themeResId);
	}

	/** The primary text colour of a (themed) context: the colour of controls and text on it. */
	public static int getColor(Context context) {
		// The default of -1 is the int value of opaque white (0xFFFFFFFF).
		return getThemeColor(context, android.R.attr.textColorPrimary, -1);
	}

	/** The accent colour of a (themed) context, or defaultColor when it has none. */
	public static int getColorOrDefault(Context context, int defaultColor) {
		return getThemeColor(context, R.attr.colorAccent, defaultColor);
	}

	private static int getThemeColor(Context context, int attrResId, int defaultColor) {
		TypedArray array = context.obtainStyledAttributes(new int[]{attrResId});
		// The array has one element, so index 0 is attrResId. The array is recycled once the
		// colour has been read.
		int color = array.getColor(0, defaultColor);
		array.recycle();
		return color;
	}
}
