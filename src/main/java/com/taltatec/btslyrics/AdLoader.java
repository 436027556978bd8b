/*
 * Hides any banner layout a screen passes in. It also holds the interstitial that Navigator shows
 * before opening a screen, and onInterstitialDone asks that same object to load again after each
 * flow.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad network is reached, so banner
 * layouts are hidden, and the app's interstitial is the stand-in NoAdInterstitial (stubs/).
 */
public class AdLoader {
    /**
     * Static and not final, so tests can swap in their own InterstitialHelperBase and put this one
     * back afterwards. Navigator reads it on every navigation.
     */
    static InterstitialHelperBase interstitial = new NoAdInterstitial();

    public static void loadAds(Activity activity, LinearLayout adLayout, AdPosition position) {
        // A null layout is ignored; any other layout is always hidden, whatever position is
        // passed.
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called each time an interstitial flow finishes: the next interstitial is loaded.
     */
    public static void onInterstitialDone() {
        interstitial.load();
    }
}
