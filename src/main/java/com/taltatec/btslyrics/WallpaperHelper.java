/*
 * Decides whether the gallery can set a wallpaper through WallpaperManager, and shows a failure
 * toast when it cannot.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

/**
 * What the gallery may use to set a wallpaper.
 */
public class WallpaperHelper {
    /**
     * WallpaperManager exists from API 5 on.
     */
    public static boolean isWallpaperSetterAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * Without WallpaperManager the wallpaper cannot be written directly either.
     */
    public static boolean shouldUseFallback() {
        return !isWallpaperSetterAvailable();
    }

    /**
     * Only shows a long toast; the wallpaper is not set by any other route.
     */
    public static void showFallback(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
