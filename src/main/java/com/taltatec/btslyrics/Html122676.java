/*
 * Shows HTML content in a WebView inside a toolbar activity. onCreate configures the WebView and
 * loads one of three things: a bundled asset page named by an intent extra, the saved WebView
 * state, or the default page from a string resource. HtmlViewClient records the page being loaded
 * in pageUrl and the loading flag that drives the refresh menu item. It also sends special URL
 * schemes to other apps through intents and replaces failed page loads with a blank page and a
 * retry dialog. HtmlChromeClient grows storage quotas and answers geolocation prompts, keeping the
 * WebView's callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * receives request code 1. The pause and resume handlers pause and resume the WebView and cookie
 * syncing together.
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

public class Html122676 extends AndromoActivity {

    /**
     * Created in onCreate, but onRenderProcessGone destroys it and sets it to null, which is why
     * the lifecycle, menu and key handlers test it for null before use.
     */
    WebView webView;

    /**
     * -1 marks the theme as not yet resolved; onCreate resolves it only while the field still
     * holds -1.
     */
    int themeResId = -1;
    /**
     * Fine and coarse location are requested together, always with request code 1, which is the
     * code onRequestPermissionsResult checks before answering a waiting geolocation callback.
     */
    private static String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private int pendingRequestCode = -1;

    /**
     * The last URL whose load started, except about:blank. Refresh and the error dialog's Retry
     * reload it, and handleLoadError ignores failures for any other URL.
     */
    private String pageUrl;
    /**
     * When true, handleUrlScheme passes sms and smsto links and every non-web URL to other apps
     * instead of letting the WebView load them.
     */
    private boolean deepLinkMode = false;
    /**
     * True from onPageStarted to onPageFinished, so a menu built in the middle of a load can still
     * start the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * True from onResume to onPause; the connection-error dialog is only shown while it is set.
     */
    private boolean resumed;
    /**
     * Controls both the WebView geolocation setting and HtmlChromeClient's prompt handling; while
     * it is false, every site's location request is refused.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for all of onCreate's zoom and viewport settings, so pinch zoom and wide-viewport
     * layout are enabled or disabled together.
     */
    private boolean zoomEnabled = true;
    /**
     * Null until onCreateOptionsMenu runs; expanding its action view serves as the loading
     * indicator, and collapsing it ends the indicator.
     */
    MenuItem refreshMenuItem;
    /**
     * Non-null only while a location permission request or rationale dialog is pending; it is
     * cleared after onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Static, so one checker instance is shared by every instance of this activity.
     */
    private static ParentChecker reachabilityChecker = new ParentChecker();
    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html122676_activity_title);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is resolved after super.onCreate, and only once per instance.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolveTheme(this);
        }

        setToolbarTitle(R.string.Html122676_activity_title);

        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call CookieSyncManager.getInstance(), so it is created before any page loads.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlChromeClient());

        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        // getStringExtra returns null when the extra is absent, so navigationPage can end up null
        // or empty; the load choice below treats both cases the same way.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.taltatec.btslyrics.NAVIGATION_PAGE");
        }

        webView.setWebViewClient(new HtmlViewClient());
        // JavaScript, window opening by script, the database API and DOM storage are switched on
        // together so that pages using local storage run as they would in a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The database directory is built from the package name under the app's data folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // From Lollipop on, mixed content and third-party cookies are separate per-WebView
        // settings; compatibility mode lets secure pages load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // The on-screen zoom buttons stay hidden, while pinch zoom still follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to another app as a VIEW intent with the URL and its MIME type; if
        // no activity can take it, DeviceCheck.openUrl gets the plain URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    DeviceCheck.openUrl(webView.getContext(), url);
                }
            }
        });

        // An intent extra always wins. With no extra, a saved state restores history after
        // recreation, and otherwise the default page loads. For example, an extra of "/index.html"
        // loads the asset path "Html122676/index.html". The inner else belongs to the
        // savedInstanceState test.
        if (navigationPage == null || navigationPage.equals(""))
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Html122676_webview_content));
        else
            webView.loadUrl("file:///android_asset/Html122676" + navigationPage);

        // Ads go into the layout's content ad container with AdPosition.NONE; onDelayedAdLoad
        // repeats this same call later.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, contentAdLayout, AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView's back history and page into the bundle that onCreate passes to
            // restoreState. The save is skipped if the renderer crash handler already discarded
            // the view.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request is answered here only when it is code 1 and a geolocation callback is
        // waiting. Every other request goes to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // An empty result array, as seen when the request is interrupted, counts as a denial.
            // Otherwise every entry must be granted.
            boolean allGranted = grantResults.length > 0;
            if (allGranted) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            // The third argument, false, tells the WebView not to remember the decision, so the
            // next prompt asks again. The pending pair is then cleared so a later result cannot
            // answer the same callback twice.
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void startRefreshAnimation() {
        // Before the menu exists there is nothing to animate. onCreateOptionsMenu covers that case
        // by checking pageLoading.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's a WebView with history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // onPageStarted may have run before this menu existed, so a load that is already running
        // starts the animation here.
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.refresh) {
            if (webView != null) {
                // pageUrl is reloaded rather than calling reload() because, after a failed load,
                // the WebView is showing about:blank while pageUrl still holds the page that
                // failed.
                if (pageUrl != null) {
                    webView.loadUrl(pageUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause is called through reflection, so a missing or inaccessible method is
        // ignored silently.
        invokeWebViewMethod("onPause");

        // Cookie syncing stops here and restarts in onResume, so it only runs while the activity
        // is in the foreground.
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy, unless the renderer crash handler
            // already destroyed it and set the field to null.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");

        // Matches the stopSync in onPause.
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The ad layout is looked up again and filled in the same way as in onCreate.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAds(this, contentAdLayout, AdPosition.NONE);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. Any of the three
     * reflection exceptions is swallowed, and nothing happens while webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (
                    NoSuchMethodException ignored) {
            } catch (
                    IllegalAccessException ignored) {
            } catch (
                    InvocationTargetException ignored) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    final class HtmlViewClient extends WebViewClient {

        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(
                WebView webView,
                RenderProcessGoneDetail detail) {
            // The renderer process has crashed or been killed.
            // Android kills the app when it crashes unless the return value is true.

            // Clean up the internal state
            if (Html122676.this.webView != null) {
                // After this, the refresh, back and lifecycle code skips the view because each of
                // them tests the field for null.
                Html122676.this.webView.destroy();
                Html122676.this.webView = null;
            }

            return true;
        }

        private void handleLoadError(final WebView view, String url) {
            // Failures for any URL other than the main page, such as images or scripts, are
            // ignored, so one bad resource does not blank the page.
            if (pageUrl == null || !pageUrl.equals(url)) return;
            // Loading about:blank replaces the WebView's error page. onPageStarted does not record
            // about:blank, so pageUrl still names the page that failed.
            view.loadUrl("about:blank");
            // The dialog is only built while the activity is in the foreground and not finishing;
            // otherwise the page is blanked with no prompt.
            if (resumed && !isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html122676.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (pageUrl != null) {
                            // Retry loads the failed page again; it does nothing if pageUrl has
                            // since become null.
                            view.loadUrl(pageUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that blanking after an error keeps the real URL for
            // refresh and Retry.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            pageLoading = true;
            // Along with the pageLoading flag, this is one half of the loading indicator;
            // onPageFinished clears the flag and collapses the item.
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Cookies are written to storage after every finished page, not only on pause.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Once the blank placeholder has loaded, the back history is cleared, so Back does
                // not step onto the blank page or back into the failed one.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback gives only the failing URL; it goes to the same handler as the
            // request-based overload below.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Only the request URL is used; it is checked against pageUrl to filter out
            // subresource failures.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so the WebView loads nothing, and is recorded as
            // the last URL.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            // The string URL is parsed and then handled the same way as the request-based
            // overload.
            return handleUrlScheme(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackStringId) {
            // The URL is recorded before launching, so it is remembered even if no app can handle
            // it.
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (fallbackStringId != 0)
                    Toast.makeText(getApplicationContext(), fallbackStringId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean launchSchemeIntent(Uri uri, String scheme) {
            // Works like launchIntentWithFallback, but the intent is built by
            // DeviceCheck.createSmsIntent from the URI and its scheme, and the failure message is
            // always the same.
            lastUrl = uri.toString();
            try {
                Intent i = DeviceCheck.createSmsIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * true means the URL was handled here and the WebView must not load it; false lets the
         * WebView load it. lastUrl remembers the last URL dispatched, which the about:blank
         * branch replays.
         */
        private boolean handleUrlScheme(WebView view, Uri url) {
            String urlScheme = url.getScheme();
            String urlString = url.toString();
            // Internal links are checked before any scheme test. They are always consumed, and if
            // they fail to open, a message shows the link.
            if (UriChecks.isInternalLink(url)) {
                boolean succeeded = DeviceCheck.openInternalLink(Html122676.this, url);
                if (!succeeded) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                return true;
            }
            if ("tel".equals(urlScheme)) {
                // tel links are converted to a dial URI and open the dialer with ACTION_DIAL,
                // which shows the number without placing a call.
                launchIntentWithFallback(Intent.ACTION_DIAL, UriHelper.prepareUri(UriChecks.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!deepLinkMode && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                // This branch runs only outside deepLinkMode; in deepLinkMode, sms and smsto fall
                // through to the generic branch below.
                launchSchemeIntent(UriHelper.prepareUri(url, 5432), urlScheme);
                return true;
            } else if ("mailto".equals(urlScheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriHelper.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (deepLinkMode) {
                // In deepLinkMode, allow Android to open anything it can.
                // First "fix up" the URL.
                // If no app is found to open the generated URL,
                // show a message instead.
                Uri intentUri = null;
                String intentUrlString = null;
                try {
                    // In deepLinkMode, web URIs still load in the WebView; only other schemes are
                    // converted and sent to apps.
                    if (UriChecks.isWebUri(url)) {
                        lastUrl = urlString;
                        return false;
                    }
                    // Any URI that is not a web URI is converted to an intent URI and opened by
                    // DeviceCheck.openUrl. A missing app is caught next with its own message.
                    intentUri = UriHelper.toIntentUri(url);
                    intentUrlString = intentUri.toString();
                    // This will throw an ActivityNotFoundException if no app is found
                    DeviceCheck.openUrl(view.getContext(), intentUrlString);
                    lastUrl = intentUrlString;
                    return true;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    lastUrl = intentUrlString;
                    return true;
                } catch (Exception e) {
                    // Any other failure shows the most specific address available: the original
                    // URL if it is a web URI, otherwise the converted intent URI if conversion
                    // succeeded, otherwise the original URL. Every path still consumes the URL.
                    if (UriChecks.isWebUri(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.simplifyDisplayText(UriChecks.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    } else {
                        if (intentUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = intentUrlString;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                        }
                    }
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                // This exact asset URL loads in the WebView without updating lastUrl.
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // about:blank replays the last dispatched URL. For example, if lastUrl is
                // "tel:123", its scheme is in the list, so the dialer opens again; if lastUrl is
                // an http page, the WebView loads that page instead of the blank one. If parsing
                // yields null, the scheme stays that of about:blank.
                Uri actualUri = Uri.parse(lastUrl);
                if (actualUri != null)
                    urlScheme = actualUri.getScheme();
                if ("andromo".equals(urlScheme) ||
                        "tel".equals(urlScheme) ||
                        "mailto".equals(urlScheme) ||
                        "geo".equals(urlScheme) ||
                        "market".equals(urlScheme) ||
                        "vnd.youtube".equals(urlScheme) ||
                        "sms".equals(urlScheme) ||
                        "smsto".equals(urlScheme)
                ) handleUrlScheme(view, actualUri);
                else
                    view.loadUrl(lastUrl);
                // The blank URL itself is always consumed; whatever replaces it comes from
                // lastUrl.
                return true;
            } else {
                // Every other URL loads normally in the WebView and becomes the URL that
                // about:blank replays.
                lastUrl = urlString;
                return false;
            }
        }

    }

    final class HtmlChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the size the page estimated it needs. For example, an
            // estimate of 5 MB grants 10 MB. currentQuota and totalUsedQuota play no part.
            final long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // If both location permissions are already granted, the origin is allowed at once
                // without retaining the decision.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html122676.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html122676.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are kept so the answer can be given later, either by
                    // onRequestPermissionsResult or by the rationale dialog.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When neither permission needs a rationale, the system request is made
                    // directly. Otherwise an explanation dialog comes first: OK asks again, and
                    // Cancel or dismissing the dialog denies the origin.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html122676.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html122676.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    ) {
                        ActivityCompat.requestPermissions(
                                Html122676.this,
                                locationPermissions,
                                1);
                    } else {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Requery for permission
                                        ActivityCompat.requestPermissions(
                                                Html122676.this,
                                                locationPermissions,
                                                1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the waiting origin, without retaining the
                                        // decision.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog, for example with Back, denies the same
                                // way as Cancel.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html122676.this);
                        builder.setMessage(msg)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(onCancelListener);
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            } else {
                // With geolocation disabled, every origin is refused and the decision is not
                // retained.
                callback.invoke(origin, false, false);
            }
        }
    }

}
