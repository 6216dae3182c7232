/*
 * A base for dashboard screens, where subclasses decide whether the home button is hidden and
 * whether a content ad is shown. On creation it either hides the up arrow or records which entry
 * of the dashboard class-name list this activity matches, then shows the ad if asked and always
 * notifies AdManager. Its options menu adds a share action kept in the action bar, and a selected
 * item goes to the share intent, then ThemeHelper, then the base class. On destroy it drops the
 * header image's drawables.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
    protected abstract boolean shouldShowContentAd();
    protected abstract boolean shouldHideHomeButton();

    private ImageView headerImage;
    /**
     * This is the index of this activity in getDashboardClassNames(), and -1 means no entry
     * matched or the lookup was not run.
     */
    int menuPosition = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the home button is hidden the lookup is skipped, so menuPosition stays -1.
        if (shouldHideHomeButton()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        } else if (menuPosition == -1) {
            // Find this activity's position among the dashboard entries
            String[] menuItems = getDashboardClassNames();
            String className = this.getClass().getName();
            // Entries are names relative to the package, so each one is prefixed before comparing;
            // for package a.b, the entry X matches the class a.b.X.
            String packagePrefix = getPackageName() + ".";
            int position = -1;
            for (int i = 0; i < menuItems.length; i++) {
                if (className.equals(packagePrefix + menuItems[i])) {
                    position = i;
                    break;
                }
            }
            menuPosition = position;
        }

        if (shouldShowContentAd()) {
            // When this returns true, the layout must hold a LinearLayout with the id
            // contentAdLayout, since a view of another type there would make the cast throw.
            AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }
        AdManager.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // The share item is added in code after the menu resource is inflated, so it appears even
        // if the resource defines no share entry.
        MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareMenuItem != null) {
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release the header image's drawables
        if (headerImage != null) {
            headerImage.setImageDrawable(null);
            headerImage.setBackgroundDrawable(null);
            headerImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Share is handled here, and any other item is offered to ThemeHelper first and then to
        // the base class if ThemeHelper declines it.
        if (itemId == R.id.share) {
            startActivity(ShareHelper.createShareIntent(this));
            return true;
        } else if (ThemeHelper.onOptionsItemSelected(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
