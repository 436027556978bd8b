/*
 * Shows web content in a WebView inside the app's toolbar activity. onCreate configures the
 * WebView for JavaScript, storage, cookies, zoom and downloads, then loads one of three things: an
 * asset page named by an intent extra, the saved WebView state, or a page from a string resource.
 * HtmlViewClient decides for each navigation whether the WebView loads the URL or another app
 * opens it. It also tracks the current and last URLs and offers a retry dialog when a load fails.
 * HtmlChromeClient answers page geolocation prompts, asks for Android runtime location permission
 * when needed and finishes the prompt in onRequestPermissionsResult. The lifecycle methods forward
 * pause and resume to the WebView and cookie sync, drive the refresh item's animation, and allow
 * for the WebView being released after its renderer dies.
 */
package com.taltatec.btslyrics;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html122675 extends AndromoActivity {

    /**
     * Set in onCreate and set to null by onRenderProcessGone, which is why the lifecycle, key and
     * menu methods check it for null before use.
     */
    WebView webView;
    /**
     * -1 means not yet resolved, so onCreate resolves the theme only when the value is still
     * unset.
     */
    int themeResId = -1;
    private int pendingFlag = -1;
    /**
     * Chooses how handleUrl treats links it has no scheme branch for. When true, non-web links go
     * to other apps through an intent URI and sms/smsto links fall through to that path. When
     * false, the WebView loads them, with about:blank replaying lastUrl.
     */
    private boolean externalHandling = false;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
     * during a load still starts the refresh animation.
     */
    private boolean loading = false;
    // Geolocation permission state
    private boolean geolocationEnabled = false;
    /**
     * Holds the WebView's geolocation prompt while the runtime permission request is open;
     * onRequestPermissionsResult answers and clears it. Only one prompt is held, and a newer
     * prompt replaces an older one.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Lets onRequestPermissionsResult tell the geolocation result apart from other requests, which
     * go to the superclass.
     */
    private static final int GEO_PERMISSION_REQUEST_CODE = 1;
    /**
     * Both permissions are requested together, and the prompt is granted only if every result
     * comes back granted.
     */
    private static final String[] GEOLOCATION_PERMISSIONS = {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    // Enables zoom controls, overview mode and wide viewport.
    private boolean zoomEnabled = true;
    /**
     * The last page URL other than about:blank seen in onPageStarted. The retry button and the
     * refresh item reload it, and showRetryDialog ignores errors for any other URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showRetryDialog skips its dialog while it is false.
     */
    private boolean resumed;
    /**
     * Shared by every instance of this activity because it is static.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return Html122675.parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from an array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public Html122675()
    {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html122675_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    protected void setContentView()
    {
        // The layout must provide webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (themeResId == -1) {
            // Resolved once per instance; later onCreate calls on the same object keep the first
            // value.
            themeResId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Html122675_activity_title);


        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        // STD_WEBVIEW
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlChromeClient());
        // Page geolocation is switched on only with the flag, and HtmlChromeClient also denies
        // every prompt while the flag is false.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true); // Enable Geolocation
        }
        webView.setWebViewClient(new HtmlViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under this package's own databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives four settings together; the on-screen zoom buttons stay hidden, so
        // only pinch zoom shows.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            // A download is handed to any app that can view its MIME type. If none exists,
            // DeviceCheck.openUrl gets the plain URL instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    DeviceCheck.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";

        Intent webViewIntent = getIntent();
        if (webViewIntent != null) {
            // getStringExtra returns null when the extra is absent, so both null and empty are
            // checked below.
            navigationPage = webViewIntent.getStringExtra("com.taltatec.btslyrics.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {

            String pageToLoad = "file:///android_asset/Html122675" + navigationPage;
            webView.loadUrl(pageToLoad);

        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // On a first start with no extra, the start URL is read from a string resource.
            webView.loadUrl(getString(R.string.Html122675_webview_content));
        }

        // Load ad for content area
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The content-area ad is loaded once the page load has been started.
        AdLoader.loadAds(this, contentAdLayout, AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward state in the bundle, and onCreate restores it when no
        // navigation extra is given.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only acts when a geolocation prompt is waiting. Results with another code, or results
        // that arrive with nothing pending, go to the superclass.
        if (requestCode == GEO_PERMISSION_REQUEST_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;
            // An empty result array, as from a cancelled request, leaves granted false. Any one
            // denial also makes it false, so [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            // The last argument is false, so the WebView does not remember the answer and will
            // prompt again on a later request.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Cleared so a later result with the same code cannot answer a prompt that was already
            // answered.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final class HtmlChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Always grants twice the estimated size. An estimate of 5 MB, for example, gets a 10
            // MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Denies at once without storing the prompt when geolocation is turned off.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // If both location permissions are already held, the prompt is granted at once and
            // nothing is stored.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html122675.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(Html122675.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Store for later callback after permission is granted
            pendingGeoCallback = callback;
            // The stored prompt is later answered by the dialog buttons, the cancel listener or
            // onRequestPermissionsResult.
            pendingGeoOrigin = origin;

            // If Android asks for a rationale for either permission, a dialog explains the request
            // before asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Html122675.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(Html122675.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // OK starts the real permission request, and its answer arrives in
                            // onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked - ask for permission
                                ActivityCompat.requestPermissions(Html122675.this, GEOLOCATION_PERMISSIONS, GEO_PERMISSION_REQUEST_CODE);
                                break;
                            // Cancel denies the page's request without asking Android.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked - cancel request
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog by back or an outside tap also counts as a denial.
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };
                new AlertDialog.Builder(Html122675.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
            } else {
                // With no rationale needed, the permissions are requested directly.
                ActivityCompat.requestPermissions(Html122675.this, GEOLOCATION_PERMISSIONS, GEO_PERMISSION_REQUEST_CODE);
            }
        }
    }

    final class HtmlViewClient extends WebViewClient
    {
        /**
         * The URL handleUrl last routed or let through. It is replayed when the WebView navigates
         * to about:blank.
         */
        String lastUrl = "";

		 @TargetApi(Build.VERSION_CODES.O)
         @Override
         public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
             // Releases the dead WebView. Returning true tells the system the app dealt with the
             // renderer loss, so the app process is not killed.
             if (webView != null) {
               webView.destroy();
               webView = null;
             }
             return true;
         }

        private void showRetryDialog(WebView view, String url) {
            // Errors for URLs other than the current page, such as a failing image or script, get
            // no dialog.
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }

            // Replaces the error page with a blank one. onPageStarted does not record about:blank
            // as currentUrl, and onPageFinished clears history so Back does not land on it.
            view.loadUrl("about:blank");

            // No dialog is shown while the activity is paused or finishing, but the page is still
            // blanked.
            if (!resumed || isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Html122675.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Retry loads the page that failed rather than the blank page now shown.
                    if (currentUrl != null)
                        view.loadUrl(currentUrl);
                }
            });
            builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
		
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is skipped so currentUrl keeps the real page for retry and refresh.
            if (!url.equals("about:blank"))
                currentUrl = url;

            loading = true;

            // Shows the refresh animation if the menu item exists yet.
            startRefreshAnimation();
        }

        public final void onPageFinished(WebView view, String url)
        {
            loading = false;

            if (refreshItem != null) {
                // Collapsing the refresh action view ends the animation started in onPageStarted.
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies set during the page load.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Older error callback, which gives the failing URL directly.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            error.getErrorCode();
            // Newer error callback, where the failing URL comes from the request.
            showRetryDialog(view, request.getUrl().toString());
        }

        public final void onLoadResource(WebView view, String url)
        {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Passes through, so the WebView fetches every resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is reported as handled, so the WebView does not navigate, and it
            // is stored as lastUrl.
            if(url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true; // handled
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Uses the same routing as the string overload.
            return handleUrl(view, request.getUrl());
        }

        /**
         * Starts an activity for the action and URI. It returns false on any exception and shows
         * the given message unless the id is 0; handleUrl ignores the result and counts the link
         * as handled either way.
         */
        private boolean startUriIntent(String action, Uri uri, int failStringId) {
            boolean gotoUrl = true;
            Intent intent = null;

            // The link is recorded before the launch, so an about:blank that follows replays it.
            lastUrl = uri.toString();

            try {
                intent = new Intent(action, uri);
                Html122675.this.startActivity(intent);
            }
            catch (Exception e) {
                gotoUrl = false;

                if (failStringId != 0)
                    Toast.makeText(getApplicationContext(), failStringId, Toast.LENGTH_SHORT).show();
            }

            return gotoUrl;
        }

        /**
         * Builds the messaging intent through DeviceCheck.createSmsIntent and returns true only if
         * the activity started; on failure it shows a generic message.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme) {
            Intent smsIntent;

            boolean handled = false;

            lastUrl = uri.toString();

            try {
                smsIntent = DeviceCheck.createSmsIntent(uri, scheme);
                Html122675.this.startActivity(smsIntent);
                handled = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return handled;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Internal links are checked first, then specific schemes, then the fallback chosen by
         * externalHandling.
         */
        private boolean handleUrl(WebView view, Uri uri) {

            boolean handled = false;

            String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal links are always handled, whether or not they opened; a failure only shows
            // the address in a message.
            if (UriChecks.isInternalLink(uri)) {
                if (!DeviceCheck.openInternalLink(Html122675.this, uri)) {
                    // Could not open URL, tell the user which address failed
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                handled = true;

            } else { // External

                if ("tel".equals(scheme)) {
                    // A tel link becomes a dial URI, and ACTION_DIAL opens the dialer with the
                    // number rather than placing the call.
                    uri = UriChecks.toDialUri(uri);
                    uri = UriHelper.prepareUri(uri, 5432);

                    startUriIntent(Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
                    handled = true;

                } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {

                    // sms and smsto get this branch only when externalHandling is false; otherwise
                    // they reach the intent-URI fallback.
                    uri = UriHelper.prepareUri(uri, 5432);

                    launchSchemeIntent(uri, scheme);
                    handled = true;

                } else if ("mailto".equals(scheme)) {
                    // Each external scheme below gets its own message when no app can take it.
                    uri = UriHelper.prepareUri(uri, 5418);

                    startUriIntent(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                    handled = true;

                }else if ("geo".equals(scheme)){
                    uri = UriHelper.prepareUri(uri, 5418);

                    // Map links open in any app that views the geo URI.
                    startUriIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                    handled = true;

                } else if ("market".equals(scheme)){
                    uri = UriHelper.prepareUri(uri, 5432);

                    // Store links open in any app that views the market URI.
                    startUriIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                    handled = true;

                } else if ("vnd.youtube".equals(scheme)) {
                    uri = UriHelper.prepareUri(uri, 5383);

                    // Video links use the generic message when no app is found.
                    startUriIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                    handled = true;

                } else {
                    if (externalHandling) {

                        Uri intentUri = null;
                        String intentUrlString = null;

                        try {
                            // Web URLs return false so the WebView loads them, even with external
                            // handling on.
                            if (UriChecks.isWebUri(uri)) {
                                lastUrl = url;
                                return false;
                            }

                            // Other schemes are converted to an intent URI and opened through
                            // DeviceCheck. A missing app only shows a message, and the link still
                            // counts as handled.
                            intentUri = UriHelper.toIntentUri(uri);
                            intentUrlString = intentUri.toString();

                            try {
                                DeviceCheck.openUrl(view.getContext(), intentUrlString);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }

                            lastUrl = intentUrlString;
                            handled = true;

                        } catch (Exception e) {
                            // Any other failure picks its message text and lastUrl by how far the
                            // steps got: a web URI uses a simplified display text, a built intent
                            // URI uses that URI, and otherwise the original URI is used.
                            if (UriChecks.isWebUri(uri)) {
                                // this is just for formatting purposes
                                String displayUrl = UriChecks.toDisplayString(uri);
                                displayUrl = UriChecks.simplifyDisplayText(displayUrl);

                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayUrl), Toast.LENGTH_SHORT).show();

                                lastUrl = url;
                            } else if (intentUri != null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();

                                lastUrl = intentUrlString;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                                lastUrl = url;
                            }
                            handled = true;
                        }
                    } else {
                        // This asset URL returns false and leaves lastUrl as it was.
                        if (!"file:///android_asset/webkit/".equals(url)) {
                            if ("about:blank".equalsIgnoreCase(url)) {
                                uri = Uri.parse(lastUrl);
                                if (uri != null) {
                                    scheme = uri.getScheme();
                                    boolean specialUrl = ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme));

                                    if (specialUrl)
                                        handleUrl(view, uri);
                                    else
                                        view.loadUrl(lastUrl);
                                } else {
                                    view.loadUrl(lastUrl);
                                }
                                handled = true;
                            } else {
                                // Any other URL is recorded and returns false, so the WebView
                                // loads it.
                                lastUrl = url;
                            }
                        }
                    }
                }
            }

            return handled;
        }
    }

    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            // Expanding the refresh item's action view shows the loading animation until
            // onPageFinished collapses it.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView's own history before leaving the activity, and leaves at
        // once when the WebView was released after its render process went.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack())
        {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can start and stop the animation on this item.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Only the refresh item is handled here; all other items go to the superclass.
        if (itemId != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            // currentUrl is preferred over reload() because after a failed load the WebView shows
            // about:blank, and reload() would reload that blank page.
            if (currentUrl != null)
                webView.loadUrl(currentUrl);
            else
                webView.reload();
        }
        return true;
    }

    public void onPause()
    {
        super.onPause();

        // Pauses the WebView through reflection, and does nothing when the WebView is gone.
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while the activity is in the background and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();

        // Set after the pause so that error dialogs are suppressed from now on.
        resumed = false;
    }

    public void onDestroy()
    {
        // The WebView is released before the activity is torn down, unless it was already released
        // when its renderer died.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        // From here on showRetryDialog may show its dialog again.
        resumed = true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load ad for content area
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads the content-area ad again when the base activity triggers a delayed ad load.
        AdLoader.loadAds(this, contentAdLayout, AdPosition.NONE);
    }

    /**
     * Calls a no-argument WebView method by name. A missing method or a failed call is ignored, so
     * pause and resume are best effort.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) { // not available in this version of Android
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
