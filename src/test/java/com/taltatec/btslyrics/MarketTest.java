/*
 * Checks the store link classes Market285632 and Market296846: the URI opened on Amazon devices,
 * under a store URL override preference, and with only a web browser installed, plus the toasts
 * when nothing opens. onlyOpens turns on activity checking and registers a browser for one exact
 * VIEW URI, so every other intent fails to resolve. withSublink feeds a chosen sublink through the
 * application context's resources, so one link class can be tried with several sublinks. opened
 * drains one started intent and returns its data.
 */
package com.taltatec.btslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when nothing started, which the failing cases assert.
        return intent == null ? null : intent.getDataString();
    }

    /** Lets only the given URL open, so that everything else fails as on a device without a store app. */
    private void onlyOpens(String url) {
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registrations add up across calls; only VIEW intents whose URI equals a registered one
        // resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /** A context whose store link resource reads as the given sublink. */
    private Context withSublink(final String sublink) {
        Resources base = app.getResources();
        // Every string resource read through these resources gives the sublink, whatever the id.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return sublink;
            }
        };
        final Context appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // Only getApplicationContext is overridden, so the sublink is seen only by code reading
        // resources through the application context.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return appContext;
            }
        };
    }

    @Test
    public void amazonDevicesOpenTheAmazonStoreByProductId() {
        ShadowBuild.setManufacturer("Amazon");
        new Market285632().runIntent(app);
        assertEquals("amzn://apps/com.example.lyricsviewer", opened());

        onlyOpens("http://www.amazon.com/gp/mas/dl/com.example.lyricsviewer");
        new Market285632().runIntent(app);
        assertEquals("http://www.amazon.com/gp/mas/dl/com.example.lyricsviewer", opened());

        // Checking stays on from the previous step and nothing is registered for this link, so
        // nothing opens and the store toast shows.
        new Market296846().runIntent(app);
        assertNull(opened());
        assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreUrlOverrideIsOpenedInstead() {
        // commit writes synchronously, so the override is in place before runIntent; the expected
        // URL is the override followed by the sublink.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DeviceCheck.STORE_URL_OVERRIDE_KEY, "https://store.example.com/").commit();
        new Market296846().runIntent(app);
        assertEquals("https://store.example.com/developer?id=Example+Lyrics+Studio", opened());
    }

    @Test
    public void withoutAStoreAppTheWebAddressOpens() {
        // Each pair is a sublink and the web address expected for it: details and developer go
        // under /store/apps/ over http, dev under /store/apps/ over https, others under /store/.
        String[][] cases = {
                {"details?id=com.example.lyricsviewer", "http://play.google.com/store/apps/details?id=com.example.lyricsviewer"},
                {"developer?id=Example", "http://play.google.com/store/apps/developer?id=Example"},
                {"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
                {"search?q=lyrics", "http://play.google.com/store/search?q=lyrics"}};
        for (String[] c : cases) {
            onlyOpens(c[1]);
            new Market296846().runIntent(withSublink(c[0]));
            assertEquals(c[1], opened());
        }
        // Removes the browser for the details address, so Market285632 finds nothing to open and
        // shows the generic toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(cases[0][1])), "com.example.browser");
        new Market285632().runIntent(app);
        assertNull(opened());
        assertEquals("No app found to open the link.", ShadowToast.getTextOfLatestToast());
    }
}
