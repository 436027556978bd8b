/*
 * Routes every screen start through the interstitial; the screen starts only when the interstitial
 * runs the callback, at the point its ShowTiming chooses. Callers must not assume the start has
 * happened when navigate returns.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens through the interstitial flow.
 */
public class Navigator {
    public static void navigate(final Activity activity, final Intent intent) {
        AdLoader.interstitial.showWithCallback(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
