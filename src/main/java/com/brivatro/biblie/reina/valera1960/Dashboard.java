/*
 * Dashboard screen whose two hooks both answer true: show the content ad and hide the home button.
 */
package com.brivatro.biblie.reina.valera1960;

/** The launcher: the dashboard of the app's screens. */
public class Dashboard extends DashboardActivity {
    @Override
    protected boolean shouldShowContentAd() {
        return true;
    }

    @Override
    protected boolean shouldHideHomeButton() {
        return true;
    }
}
