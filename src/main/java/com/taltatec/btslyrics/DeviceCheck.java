/*
 * Static helpers that turn links into intents and launches, and answer questions about the device.
 * openInternalLink maps a link's host onto a screen class in the app's package and opens it
 * through Navigator. createSmsIntent and openUrl build or launch system intents, and
 * openUrlWithFallback tries a second URL before showing a toast. The store helpers read a store
 * URL override from the default shared preferences, reaching the Application through
 * AndromoApplication.getInstance when no Context is passed.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Opens links and store pages, and tells what this device allows.
 */
public class DeviceCheck {
    /**
     * Key in the default shared preferences; when it is absent the override is empty.
     */
    static final String STORE_URL_OVERRIDE_KEY = "store_url_override";

    /**
     * Opens the screen that the link's host names, with its path as the page to show. False when
     * the app has no such screen.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        try {
            Class<?> screen = Class.forName(activity.getPackageName() + "." + uri.getHost()).asSubclass(Activity.class);
            Intent intent = new Intent(activity, screen);
            intent.putExtra("com.taltatec.btslyrics.NAVIGATION_PAGE", uri.getPath());
            // The screen opens through the interstitial flow, so it may start after this method
            // has returned true.
            Navigator.navigate(activity, intent);
            return true;
        } catch (ClassNotFoundException | ClassCastException e) {
            return false;
        }
    }

    /**
     * sms:555?body=Hi becomes a message to 555 with the text Hi.
     */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        // The limit of 2 keeps any later ? inside the query. Splitting the encoded part means an
        // encoded ? inside the number is not taken for the separator.
        String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(parts[0]), null));
        if (parts.length > 1) {
            // A leading ? lets Uri parse the rest as a query, so body is percent-decoded like any
            // query parameter. A query without body puts a null extra.
            intent.putExtra("sms_body", Uri.parse("?" + parts[1]).getQueryParameter("body"));
        }
        return intent;
    }

    /**
     * Throws ActivityNotFoundException when no app takes the URL.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context has no task to start into, so NEW_TASK is required there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrlWithFallback(Context context, String url, String fallbackUrl) {
        try {
            openUrl(context, url);
        } catch (ActivityNotFoundException e) {
            try {
                openUrl(context, fallbackUrl);
            } catch (ActivityNotFoundException e2) {
                // Reached only when neither URL has a handler; other exceptions still propagate.
                Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This user or device may not change the wallpaper.
     */
    public static boolean isRestricted() {
        UserManager userManager = (UserManager) AndromoApplication.getInstance().getSystemService(Context.USER_SERVICE);
        // Before API 24 this always returns false; the user manager is fetched first either way.
        return Build.VERSION.SDK_INT >= 24 && userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    public static boolean isAmazonDevice() {
        // The comparison ignores case, so any capitalisation of the manufacturer matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * details?id=com.example.app gives com.example.app; any other sublink gives "".
     */
    public static String getAmazonProductId(String sublink) {
        Uri uri = Uri.parse(sublink);
        String id = "details".equals(uri.getPath()) ? uri.getQueryParameter("id") : null;
        return id != null ? id : "";
    }

    /**
     * The store URL override is a setting, empty unless set.
     */
    public static boolean hasStoreUrlOverride() {
        // Uses the Application rather than a passed Context, so it works from anywhere once
        // AndromoApplication.onCreate has run.
        return !getStoreUrlOverride(AndromoApplication.getInstance()).isEmpty();
    }

    public static String getStoreUrl(Context context, String sublink) {
        // Plain concatenation with no separator added; with no override the result is the sublink
        // alone.
        return getStoreUrlOverride(context) + sublink;
    }

    private static String getStoreUrlOverride(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(STORE_URL_OVERRIDE_KEY, "");
    }
}
