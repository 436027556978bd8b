/*
 * Hosts a WebView that shows either a page from the app's bundled assets or a configured URL,
 * inside a toolbar activity. WebPageClient records the current URL and the loading flag, which
 * drive the refresh menu item. It blanks the page and offers a retry dialog when the main page
 * fails to load. It also routes link clicks: internal links and tel, sms, mailto, geo, market and
 * vnd.youtube links go to other apps through intents, and the rest load in the WebView.
 * ChromeClient grows database quotas and gates geolocation behind runtime location permissions,
 * leaving the WebView callback in pendingCallback and pendingOrigin until
 * onRequestPermissionsResult answers it. The render-process handler can destroy the WebView and
 * null it, so most later uses check webView for null.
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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html122610 extends AndromoActivity {

    /**
     * -1 means no theme has been resolved yet; onCreate fills it in on first use.
     */
    int themeResId = -1;
    private int pendingCode = -1;
    /**
     * While false, sms and smsto links use launchSchemeIntent and ordinary links take the last
     * branch of handleUrl; when true, links that no earlier scheme check matches are converted to
     * intent URIs and opened outside the WebView.
     */
    private boolean externalSchemes = false;
    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so that a menu
     * built during a load still shows the indicator.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission flow in
     * ChromeClient.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Last page URL that started loading, with about:blank excluded, so it survives the blanking
     * done after an error and can be used by refresh and retry.
     */
    private String currentUrl;
    /**
     * Null until onCreateOptionsMenu runs, so every use of it checks for null first.
     */
    MenuItem refreshItem;
    /**
     * Becomes null after onRenderProcessGone, which is why the lifecycle and menu code test it.
     */
    WebView webView;

    /** Geolocation callback waiting for the result of a location permission request */
    private GeolocationPermissions.Callback pendingCallback = null;

    /** Origin of pending geolocation permission request */
    private String pendingOrigin = null;

    /** True after activity onResume is called and prior to onPause being called */
    private boolean resumed;

    /**
     * Static, so one instance serves every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names are read from a string array resource, not hard-coded.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html122610_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // This layout must contain the webView1 and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // call parent event handler
        super.onCreate(icicle);
        // -1 is the sentinel for "not resolved", so the theme is resolved only once per instance.
        if (themeResId == -1) {themeResId = ThemeResolver.resolveTheme(this); }

        setToolbarTitle(R.string.Html122610_activity_title);

        // Must run before any CookieSyncManager.getInstance call, because onResume, onPause and
        // onPageFinished all use the instance created here.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is switched on only when the flag allows it; otherwise the WebView default
        // applies.
        if (geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Path is built from the package name; for a package named com.example it becomes
        // /data/data/com.example/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie settings exist only from API 21, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { webView.getSettings().setPluginState(WebSettings.PluginState.ON); }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available through the built-in controls, but the on-screen zoom buttons
        // are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and wide viewport follow zoomEnabled, so with zoom on, a page first
        // appears zoomed out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // hand downloads to an external app, falling back to opening the URL
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Setting both data and MIME type lets the system choose an app that handles that
                // content type for the downloaded URL.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    // When no activity accepts the view intent, the URL is passed to
                    // DeviceCheck.openUrl instead.
                    DeviceCheck.openUrl(webView.getContext(), url);
                }
            }
        });

        // retrieve navigation page, if specified
        String navPage = "";
        final Intent intent = getIntent();
        if (intent != null) {
            // The extra may be missing, so navPage can be null here; the check below treats null
            // and empty the same way.
            navPage = intent.getStringExtra("com.taltatec.btslyrics.NAVIGATION_PAGE");
        }
        if (navPage != null && !navPage.equals("")) {
            String pageUrl = "file:///android_asset/Html122610" + navPage;
            webView.loadUrl(pageUrl);
        } else {
            // A navigation page takes priority over saved state; saved history is restored only
            // when no page was requested.
            if (icicle != null) {
                webView.restoreState(icicle);
            } else {
                webView.loadUrl(getString(R.string.Html122610_webview_content));
            }
        }

        // attempt to load any available ads
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving history here is what lets onCreate call restoreState after recreation; the null
        // check covers a WebView already released by the render-process handler.
        if (webView != null) { webView.saveState(outState); }
    }

    /** Permissions required to support geolocation */
    private static String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermissions calls in ChromeClient; other codes, or
        // results with no pending callback, go to the superclass.
        if (requestCode == 1 && pendingCallback != null && pendingOrigin != null) {
            boolean allow = false;
            // allow only if every requested permission was granted
            if (grantResults.length > 0) {
                // An empty result array, as happens when the request is interrupted, leaves allow
                // false. For results [GRANTED, DENIED] the loop stops at the second entry and
                // denies.
                allow = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            // The last argument is false, so the WebView does not retain the decision and will ask
            // again next time.
            pendingCallback.invoke(pendingOrigin, allow, false);
            // Clearing both fields keeps a later result from answering a callback that was already
            // used.
            pendingCallback = null;
            pendingOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Start the refresh indicator. */
    protected final void animateRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history before leaving the activity; with the WebView released
        // it leaves at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The item is kept so the page callbacks can expand and collapse it later.
        refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed could not start the indicator, so it is
        // started here.
        if (loading) {
            animateRefresh();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                if (webView != null) {
                    // After a load error the WebView shows about:blank, so reload() would only
                    // reload the blank page; currentUrl never holds about:blank and gives back the
                    // real page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView while the activity is in the background; the method is called by
        // name through reflection.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused, and resumed=false stops the retry dialog from showing
        // in the background.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity finishes tearing down; the check covers a
        // WebView already released after a render crash.
        if (webView != null) { webView.destroy(); }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Restarts the cookie syncing that onPause stopped.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        // Ads are loaded again into the same content container used in onCreate.
        super.onDelayedAdLoad();
        // attempt to load any available ads
        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    /**
     * Invokes a matching "no-argument" WebView method by reflection, ignoring any failure.
     *
     * @param methodName The name of the method to invoke
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod looks up public methods only; every reflection failure is ignored, so
                // a missing method means nothing happens.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    final class WebPageClient extends WebViewClient {

        /**
         * Returning true tells the system the app has dealt with the lost renderer, so the process
         * is not killed; nulling the field makes the later null checks skip the dead view.
         */
        @Override
        public final boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
            // release the WebView once its render process is gone
            if (webView != null) { webView.destroy(); webView = null; }
            return true;
        }

        private void showRetryDialog(final WebView view, final String url) {
            // Only a failure of the page in currentUrl causes a dialog; a failing subresource such
            // as an image on that page has a different URL and is ignored.
            if (currentUrl != null && currentUrl.equals(url)) {
                // The error page is replaced with a blank one; onPageStarted ignores about:blank,
                // so currentUrl still points to the failed page for retry.
                view.loadUrl("about:blank");
                // The page is still blanked, but no dialog is shown while the activity is paused
                // or finishing.
                if (!resumed || isFinishing()) {
                    return;
                }
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html122610.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry reloads the page stored in currentUrl when the button is pressed.
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The blank page used after errors must not overwrite the URL that refresh and retry
            // rely on.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            // Starts the indicator here; it does nothing if the menu has not been built, and
            // onCreateOptionsMenu catches up later.
            animateRefresh();
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are written to storage after each finished page so they survive the process.
            CookieSyncManager.getInstance().sync();
            // remove any history entries for "about:blank"
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(final WebView view, final String url) {
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Pre-API-23 error callback; it passes the failing URL straight to the shared retry
            // logic.
            showRetryDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Last URL that the link logic handled or loaded; an about:blank request replays it. It
         * starts as an empty string.
         */
        private String lastUrl = "";

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
            // A null or empty URL is consumed so the WebView does not load it.
            if (urlString == null || urlString.equals("")) {
                lastUrl = urlString;
                return true;
            } else {
                final Uri uri = Uri.parse(urlString);
                return handleUrl(view, uri);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Newer callback; it sends the request URI through the same routing as the string
            // version.
            final Uri url = request.getUrl();
            return handleUrl(view, url);
        }

        /**
         * Returns true when an activity started, false after showing noHandlerMessage; the callers
         * in handleUrl ignore the result and always consume the link.
         */
        private boolean launchIntent(final String action, final Uri uri, final int noHandlerMessage) {
            final String url = uri.toString();
            lastUrl = url;
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // A message id of 0 means a failure is silent.
                if (noHandlerMessage != 0) {
                    Toast.makeText(getApplicationContext(), noHandlerMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        /**
         * Builds the SMS intent through DeviceCheck with the original scheme, and shows a generic
         * toast when no app accepts it.
         */
        private boolean launchSchemeIntent(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent intent = DeviceCheck.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        /**
         * Returns true when the link was consumed here and false to let the WebView load it. The
         * order of checks matters: internal links come first, then fixed schemes, then the
         * externalSchemes policy.
         */
        private boolean handleUrl(final WebView view, final Uri url) {
            final String scheme = url.getScheme();
            final String urlString = url.toString();

            Uri intentUri = null;
            String intentUrlString = null;

            // Internal links are always consumed, and a failure is shown as a toast with a display
            // form of the URL.
            if (UriChecks.isInternalLink(url)) {
                // attempt to open the link with the internal link handler
                if (!DeviceCheck.openInternalLink(Html122610.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                launchIntent(Intent.ACTION_DIAL, UriHelper.prepareUri(UriChecks.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchSchemeIntent(UriHelper.prepareUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalSchemes) {

                boolean failed = false;
                try {
                    // Web URIs still load in the WebView in this mode; every other URI is
                    // converted to an intent URI.
                    if (UriChecks.isWebUri(url)) {
                        lastUrl = urlString;
                        return false;
                    }
                    intentUri = UriHelper.toIntentUri(url);
                    intentUrlString = intentUri.toString();
                    try {
                        // A missing app is caught here with its own toast, so failed stays false
                        // and the link is still consumed.
                        DeviceCheck.openUrl(view.getContext(), intentUrlString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    failed = true;
                }

                // failed is set only when something other than a missing browser app is thrown,
                // for example by toIntentUri. The toast then shows the most specific URL that
                // was reached.
                if (!failed) {
                    // On success the converted intent URI, not the original link, becomes lastUrl.
                    lastUrl = intentUrlString;
                    return true;
                } else {
                    // The checks run from most to least specific: a web URI first, then an intent
                    // URI that was built but failed to open, then the raw link.
                    if (UriChecks.isWebUri(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.simplifyDisplayText(UriChecks.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    } else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrlString;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    }

                    return true;
                }
            } else {

                // The WebView loads this asset URL itself, and lastUrl is left unchanged.
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlString)) {
                    // handle special case: about:blank
                    final Uri lastUri = Uri.parse(lastUrl);
                    // Replays the link seen before the blank page. If lastUrl was a mailto link,
                    // its scheme matches and handleUrl opens the mail app again; if it was an
                    // https page, the page is loaded in the WebView.
                    boolean useLastUrl = false;
                    if (lastUri != null) {
                        final String lastScheme = lastUri.getScheme();
                        useLastUrl = "andromo".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme);
                    }
                    if (useLastUrl) {
                        // The recursion stops after one level because lastUri has one of the
                        // listed schemes, never about.
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // Any other link loads in the WebView and is recorded for a possible
                    // about:blank replay.
                    lastUrl = urlString;
                    return false;
                }
            }
        }
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When geolocation is off, the request is denied at once in the else branch.
            if (geolocationEnabled) {
                // require permission to use geolocation
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html122610.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Html122610.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // geolocation permission already granted
                    callback.invoke(origin, true, false);

                } else {
                    // store callback and prompt user to grant location permission (in onRequestPermissionsResult)
                    pendingCallback = callback;
                    // The origin and callback are saved for onRequestPermissionsResult, which
                    // answers them once the user responds.
                    pendingOrigin = origin;
                    // When the platform advises showing a rationale, the user first sees an
                    // explanation; OK then requests the permissions, while Cancel or dismissing
                    // the dialog denies access.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html122610.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Html122610.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // user previously denied permission, so show explanation
                        // build permission request dialog
                        final String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // prompt for location permission
                                        ActivityCompat.requestPermissions(Html122610.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // deny location access
                                        pendingCallback.invoke(pendingOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // deny location access
                                pendingCallback.invoke(pendingOrigin, false, false);
                            }
                        };
                        // show dialog
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html122610.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // prompt for location permission
                        android.support.v4.app.ActivityCompat.requestPermissions(Html122610.this, locationPermissions, 1);
                    }
                }
            } else {
                // Denied without retaining the decision, so the page may ask again.
                callback.invoke(origin, false, false);
            }
        }
    }
}
