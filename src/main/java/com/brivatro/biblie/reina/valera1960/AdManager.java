/*
 * Static content-ad hooks that screens call with a Context and the LinearLayout meant to hold the
 * ad, plus lifecycle calls; every body is empty, and the private constructor keeps the class from
 * being instantiated.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad network is configured, so it
 * shows no ad and leaves the content ad layout empty.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void showContentAd(Context context, LinearLayout contentAdLayout) {
    }

    public static void loadContentAd(Context context, LinearLayout contentAdLayout) {
    }

    public static void onActivityCreated() {
    }

    public static void refresh() {
    }
}
