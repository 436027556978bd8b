/*
 * Drives the Html122609 web screen under Robolectric and checks how its WebView client handles app
 * links, other schemes, load errors, the back key, the refresh item, downloads, location prompts
 * and recreation. The setup method builds the activity through resume and keeps its WebView and
 * the client installed on it, so tests call client callbacks directly instead of loading pages.
 * Started intents are read back one at a time from the shadow application; nextStarted gives null
 * once none are left. Two tests repeat their checks over all four web screens, built through the
 * AndromoActivity supertype.
 */
package com.taltatec.btslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlArchiveTest {
    /**
     * The start page of the screen built in the setup method, used as the main-frame URL in the
     * error test.
     */
    private static final String PAGE = "file:///android_asset/Html122609/index.html";
    private Application app;
    private ActivityController<Html122609> controller;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openScreen() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the lifecycle through resume, so the WebView and its client exist before
        // any test reads them.
        controller = Robolectric.buildActivity(Html122609.class).setup();
        webView = (WebView) controller.get().findViewById(R.id.webView1);
        // Taken from the shadow so tests can call the client's callbacks without a real page load.
        client = shadowOf(webView).getWebViewClient();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachScreenOpensItsPageOrTheNavigationPage() throws Exception {
        Class<?>[] screens = {Html122609.class, Html122610.class, Html122675.class, Html122676.class};
        for (Class<?> screen : screens) {
            String folder = "file:///android_asset/" + screen.getSimpleName();
            WebView page = (WebView) Robolectric.buildActivity(screen.asSubclass(AndromoActivity.class)).setup().get().findViewById(R.id.webView1);
            assertEquals(folder + "/index.html", shadowOf(page).getLastLoadedUrl());
            // AssetManager.open throws IOException when the file is missing, which is why the test
            // declares throws Exception; this proves index.html is packaged.
            app.getAssets().open(screen.getSimpleName() + "/index.html").close();
            Intent intent = new Intent(app, screen).putExtra("com.taltatec.btslyrics.NAVIGATION_PAGE", "/page2.html");
            page = (WebView) Robolectric.buildActivity(screen.asSubclass(AndromoActivity.class), intent).setup().get().findViewById(R.id.webView1);
            assertEquals(folder + "/page2.html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void internalLinksOpenTheAppsScreens() {
        // The host names the screen class and the path becomes the navigation extra; true means
        // the WebView must not load the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "andromo://Html122610/page2.html"));
        Intent started = nextStarted();
        assertEquals(Html122610.class.getName(), started.getComponent().getClassName());
        assertEquals("/page2.html", started.getStringExtra("com.taltatec.btslyrics.NAVIGATION_PAGE"));

        // An unknown screen is still consumed, but nothing starts and a toast names the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "andromo://NoSuchScreen"));
        assertNull(nextStarted());
        assertEquals("Failed to open andromo://NoSuchScreen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schemesGoToOtherApps() {
        // Spaces, parentheses and hyphens are dropped: "+1 (555) 010-9999" dials "+15550109999",
        // with ACTION_DIAL, not a direct call.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+1 (555) 010-9999"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15550109999", dial.getData().getSchemeSpecificPart());

        // The query is split off: data keeps only sms:555 and body=Hi%20there is decoded into the
        // sms_body extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:555?body=Hi%20there"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));

        // These schemes go to ACTION_VIEW with the URL unchanged as data.
        String[] viewed = {"mailto:fan@example.com", "geo:37.5,127.0", "market://details?id=com.example.app", "vnd.youtube:abc123"};
        for (String url : viewed) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // Web addresses return false so the WebView loads them itself, and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/lyrics"));
        assertNull(nextStarted());
    }

    @Test
    public void aLinkNoAppTakesShowsItsToast() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent no
        // activity resolves, so both links fail; mailto gets its own message, sms the generic one.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:fan@example.com"));
        assertEquals("No email app is set up.", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:555"));
        assertEquals("No app found to open the link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankReplaysTheLastLink() {
        client.shouldOverrideUrlLoading(webView, "tel:123");
        // Drains the dial intent so the next read sees only the replayed one.
        nextStarted();
        // about:blank replays the last link seen: a tel link starts a new intent, a web link is
        // loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("tel:123", nextStarted().getDataString());

        // Returns false, yet the link is still remembered, as the replay below shows.
        client.shouldOverrideUrlLoading(webView, "https://example.com/lyrics");
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.com/lyrics", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageBecomesBlankWithARetryDialog() {
        // Records PAGE as the page being loaded; the error for missing.png is for another URL and
        // must change nothing: no load, no dialog.
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "failed", "file:///android_asset/Html122609/missing.png");
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // Only an error on the started page blanks the WebView and shows the Retry dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "failed", PAGE);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, so the check sees PAGE loaded again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backRefreshDownloadAndLocation() {
        Html122609 activity = controller.get();
        // Marks page2 as the current page, so the refresh below reloads it rather than the
        // about:blank loaded just before.
        client.onPageStarted(webView, "file:///android_asset/Html122609/page2.html", null);
        shadowOf(webView).setCanGoBack(true);
        // With history available, back goes back once in the WebView and the key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webView.loadUrl("about:blank");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals("file:///android_asset/Html122609/page2.html", shadowOf(webView).getLastLoadedUrl());

        // Empty content disposition and a length of 10; the download becomes a VIEW intent typed
        // with the given MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "agent", "", "application/pdf", 10);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("application/pdf", download.getType());

        // Starts true so the assertion passes only if the callback runs with allow false; a prompt
        // that never answers leaves it true and fails.
        final boolean[] answer = {true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        assertFalse(answer[0]);
    }

    @Test
    public void eachScreenSavesItsViewsAndLeavesOnBackAfterItsRendererIsGone() {
        Class<?>[] screens = {Html122609.class, Html122610.class, Html122675.class, Html122676.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends AndromoActivity> opened = Robolectric.buildActivity(screen.asSubclass(AndromoActivity.class)).setup();
            WebView page = (WebView) opened.get().findViewById(R.id.webView1);
            // A null detail is passed; afterwards the view state must still be saved and back must
            // be consumed without going back in the dead WebView.
            shadowOf(page).getWebViewClient().onRenderProcessGone(page, null);
            Bundle state = new Bundle();
            opened.saveInstanceState(state);
            // The screen's name is the failure message, identifying which of the four failed.
            assertTrue(screen.getSimpleName(), state.containsKey("android:viewHierarchyState"));
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(opened.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(0, shadowOf(page).getGoBackInvocations());
        }
    }

    @Test
    public void thePageIsRestoredAfterRecreation() {
        // Makes getUrl report page2; recreate saves and restores state, so the new WebView must
        // report the same URL.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/Html122609/page2.html");
        controller.recreate();
        WebView restored = (WebView) controller.get().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Html122609/page2.html", restored.getUrl());
    }
}
