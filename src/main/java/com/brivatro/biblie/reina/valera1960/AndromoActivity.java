/*
 * Template-method base for the screens. Subclasses supply their layout, title, ad choice and list
 * of screen classes through abstract methods, and the base calls these in a fixed order while the
 * activity is created. After the subclass's own onCreate has finished, the base reads the theme's
 * colorPrimary and passes it to applyColors. Options-menu building and title setting go through
 * small helpers that delegate to AppCompatActivity.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens. onCreate sets the screen's layout and title and, when the ad gate
 * allows, runs its ads hook; once the screen's own onCreate has inflated its controls, the
 * screen gets the theme's colours.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Stand-in for the ad service, which is not rebuilt: it lets the ads hook run; AdManager shows no ad. */
	public static class AdHelper {
		/**
		 * Returns true whatever network is named, so any check against it always passes.
		 */
		public boolean isEnabled(Context context, String adNetwork) {
			return true;
		}
	}

	/** Class names (relative to the package) of the app's screens. */
	public abstract String[] getActivityClasses();

	/**
	 * Passed to setTitle in onCreate, after the content view is set.
	 */
	protected abstract String getActivityTitle();

	/** Kind of screen, e.g. "Radio". */
	protected abstract String getActivityType();

	protected abstract boolean shouldShowAds();

	/** Sets the screen's content view. */
	protected abstract void setContentLayout();

	/** Fills the screen's ad layout. */
	public void loadAds() {
	}

	/** Colours the screen: backgroundColor for its controls, controlColor for what is on them; -1 is no colour. */
	protected void applyColors(int backgroundColor, int controlColor) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before loadAds, so the ads hook, and the subclass's onCreate
		// after super returns, can find their views.
		setContentLayout();
		setTitle(getActivityTitle());
		if(shouldShowAds())
			loadAds();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate, so the controls applyColors touches
		// already exist; the TypedArray reads colorPrimary from the current theme.
		TypedArray array = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
		// A theme without colorPrimary yields -1, which applyColors reads as no colour.
		int primaryColor = array.getColor(0, -1);
		// Recycled as soon as the value is read, because the TypedArray is not used again.
		array.recycle();
		// -1 as controlColor leaves the colour of what sits on the controls unchanged.
		applyColors(primaryColor, -1);
	}

	/** Finishes the options menu after the screen has inflated its own items. */
	protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
		// The inflater is not used; the result is whatever AppCompatActivity's onCreateOptionsMenu
		// returns.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Takes a string resource id, whereas onCreate passes the String from getActivityTitle.
	 */
	protected void setActivityTitle(int titleResId) {
		setTitle(titleResId);
	}
}
