/*
 * Checks the launcher activity: the package's launch intent resolves to Dashboard, its list shows
 * one row per name in activity_000_classes, titled by that name's _activity_title string, a tap on
 * a row starts the class of that name in the app's package, and Share sends the app name.
 */
package com.brivatro.biblie.reina.valera1960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherListsScreensByTitleAndTapStartsTheScreen() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Dashboard.class.getName(), launch.getComponent().getClassName());

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, launch).setup().get();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        assertTrue(classes.length > 0);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // A measure spec of 0 is UNSPECIFIED, and the very tall layout makes every row a child, so
        // the child count can equal the number of classes.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        assertEquals(classes.length, list.getChildCount());
        for (int i = 0; i < classes.length; i++) {
            int title = dashboard.getResources().getIdentifier(classes[i] + "_activity_title", "string", dashboard.getPackageName());
            assertEquals(dashboard.getString(title), ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }

        // The last row lies furthest down, so tapping it also shows the tall layout reaches it;
        // its intent must name the package, a dot, then the class name.
        int last = classes.length - 1;
        list.getChildAt(last).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(dashboard.getPackageName() + "." + classes[last], started.getComponent().getClassName());
    }

    @Test
    public void shareInOptionsMenuSendsTheAppName() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The item carries only the share id, so the activity must act on the id alone.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent sent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(dashboard.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
