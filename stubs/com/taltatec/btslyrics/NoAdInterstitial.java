package com.taltatec.btslyrics;

import android.app.Activity;

/**
 * Stand-in for the ad network's interstitial, which is not rebuilt here: nothing loads and
 * nothing shows, so showWithCallback runs the caller's action at once.
 */
public class NoAdInterstitial extends InterstitialHelperBase {
    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected void load() {
    }

    @Override
    protected boolean show(Activity activity) {
        return false;
    }

    @Override
    protected ShowTiming getShowTiming() {
        return ShowTiming.RUN_AFTER_SHOWING;
    }
}
