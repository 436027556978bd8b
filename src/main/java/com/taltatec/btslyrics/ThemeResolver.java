/*
 * Reads the theme resource declared for the activity's component. It falls back to the
 * application's theme when the package manager does not know the component.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme resource an activity runs with.
 */
public class ThemeResolver {
    public static int resolveTheme(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
