/*
 * Shows packaged HTML content in a WebView and sends link clicks to other apps based on the link's
 * scheme. onCreate sets up the WebView for scripts, storage, cookies and zoom. It then loads one
 * of three things: a page named by an intent extra, the saved WebView state, or a page from a
 * string resource. PageWebViewClient records currentUrl and lastUrl, drives the refresh menu
 * animation through the loading flag, and replaces a failed page with a blank page and a retry
 * dialog. PageChromeClient answers geolocation prompts, keeping the callback in geoCallback and
 * geoOrigin until onRequestPermissionsResult with request code 1 supplies the answer.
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
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class Html122609 extends AndromoActivity {

	WebView webView;
	/**
	 * Stays -1 until onCreate resolves it through ThemeResolver, so a value assigned before
	 * onCreate is kept.
	 */
	int themeId = -1;

	// ========================================================================
	// Section 1: Options

	// Loading URL / Navigation
	private static final String NAVIGATION_PAGE_KEY = "com.taltatec.btslyrics.NAVIGATION_PAGE";
	private static final String CUSTOM_WEBVIEW_CONTENT = "file:///android_asset/Html122609";

	// ========================================================================
	// Section 2: AndromoActivity settings
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html122609_activity_title);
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
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// ========================================================================
	// Section 3: Layout
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	// ========================================================================
	// Section 4: Loading method
	
	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolveTheme(this);
		}
		setToolbarTitle(R.string.Html122609_activity_title);
		// Must run before CookieSyncManager.getInstance() in onPause, onResume and onPageFinished,
		// which throws if no instance has been created.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// The field initializers of geolocationEnabled and zoomEnabled have already run by this
		// point, so the values written at their declarations decide these settings.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name, giving the app's private
		// databases folder.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		// Mixed content mode and per-WebView third-party cookies exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives pinch zoom, overview mode and wide viewport, while the on-screen zoom
		// buttons are always hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// A download goes to whichever app handles its MIME type; if none does,
		// DeviceCheck.openUrl receives the bare URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		            startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        	DeviceCheck.openUrl(webView.getContext(), url);
		        }
			}
		});
		
		// start external page
		String customUrl = null;
		Intent intent = getIntent();
        if (intent != null)
        	customUrl = intent.getStringExtra(NAVIGATION_PAGE_KEY);
		if (customUrl != null && !customUrl.equals(""))
			customUrl = CUSTOM_WEBVIEW_CONTENT + customUrl;
	    // The intent extra takes priority over saved state. After recreation with the same intent,
	    // the extra's page is reloaded and the restored history is ignored.
	    if (customUrl != null && !customUrl.equals("")) {
	    	webView.loadUrl(customUrl);
	    }
	    // or restore page
	    else if (inState != null) {
	    	webView.restoreState(inState);
	    }
	    // or start built-in page
	    else {
			// Used only on a fresh start with no extra, or with an empty extra.
			webView.loadUrl(getString(R.string.Html122609_webview_content));
	    }
	    
		// request banner ads
	    AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView can be null after the render process has died, so no state is saved then.
		if (webView != null)
			webView.saveState(outState);
    }

	private static String[] locationPermissions = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only request code 1 with a parked callback and origin belongs to the geolocation flow;
		// everything else goes to super.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Access is granted only if at least one result exists and every result is granted.
		// {GRANTED, DENIED} gives false, and an empty array from an interrupted request also gives
		// false.
		boolean granted = (grantResults.length > 0);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
            	granted = false;
            	break;
            }
        }
        // The final false tells the WebView not to remember the decision, so the origin is asked
        // again later. Clearing both fields afterwards lets later code-1 results pass to super.
        geoCallback.invoke(geoOrigin, granted, false);
        geoCallback = null;
        geoOrigin = null;
	}
	
	// ========================================================================
	// Section 5: Menu

    MenuItem refreshItem;
    /**
     * Holds the last page that started loading other than about:blank. Refresh and error handling
     * reload it.
     */
    private String currentUrl;
	/**
	 * Lets onCreateOptionsMenu start the animation when a page began loading before the menu
	 * existed.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
    
	/**
	 * refreshItem is null until the options menu is inflated, so early calls do nothing.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
    		android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    	}
	}
    
	// ========================================================================
	// Section 6: UI Event Handlers

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first, and leaves the activity only when there is
		// none, or no WebView after the render process is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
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
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    // Kept so the page callbacks can expand the refresh item's action view and collapse it
	    // again.
	    refreshItem = menu.findItem(R.id.refresh);
	    if (loading) {
    		startRefreshAnimation();
    	}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.refresh:
	    	if (webView != null) {
		    	// currentUrl is used in preference to reload() because, after an error, the
		    	// WebView shows about:blank and a plain reload would only reload the blank page.
		    	if (currentUrl != null)
		    		webView.loadUrl(currentUrl);
		    	else
		    		webView.reload();
	    	}
	    	return true;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the WebView by name through reflection. resumed
		// controls whether the error dialog may appear.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy. It is skipped when the render-process
		// handler has already destroyed and cleared it.
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}

	private boolean resumed;
	
	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Set last, after the WebView and cookie sync have resumed.
		resumed = true;
	}
	
	@Override
    public  void onBackPressed(){
		super.onBackPressed();
    }

	// ========================================================================
	// Section 7: Advertising

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Ads are requested again into the same container that onCreate uses.
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}
	
	// ========================================================================
	// Section 8: Helper methods

	private void invokeWebViewMethod(String name) {
		// Looks up a public no-argument WebView method by name. Any reflection failure is
		// swallowed, so a missing method makes the call do nothing.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	// ========================================================================
	// Section 9: Helper classes

	private int savedState = -1;
	/**
	 * As initialized, this is false: sms and smsto links go through launchIntentForUri, and the
	 * fallback block in handleUrlOverride is skipped.
	 */
	private boolean useFallbackHandling = false;
	
	/**
	 * lastUrl holds the last URL this client handed off or let through, which lets a navigation to
	 * about:blank be redirected back to it.
	 */
	final class PageWebViewClient extends WebViewClient {
		String lastUrl = "";
		@TargetApi(Build.VERSION_CODES.O) @Override
		public boolean onRenderProcessGone (WebView view, final RenderProcessGoneDetail detail)  {
			// Clearing the field makes the null checks in onKeyDown, onSaveInstanceState,
			// onDestroy and invokeWebViewMethod skip the dead view. Returning true tells the
			// system the app has handled the crash.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true; // The app continues executing.
		}
		private void handleLoadError(final WebView view, String url) {
			// Only a failure of the page currently being shown blanks the view; failures of other
			// resources are ignored. about:blank does not overwrite currentUrl, so Retry reloads
			// the page that failed.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is resumed and not finishing, so no
				// window is attached to a paused or closing activity.
				if (resumed && !isFinishing()) {
			        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
			        		Html122609.this);
			        builder.setTitle("No Internet connection");
			        builder.setMessage("Please check your connection and try again.");
			        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null)
								view.loadUrl(currentUrl);
			            }
			        });
			        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
			        android.support.v7.app.AlertDialog alert = builder.create();
			        alert.show();
				}
			}
		}
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps currentUrl pointing at the failed page after
			// handleLoadError blanks the view.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
	    	startRefreshAnimation();
	    }
		@Override
	    public void onPageFinished(WebView view, String url) {
			loading = false;
	    	if (refreshItem != null) {
	    		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	    	}
	    	// Sends the page's cookies to storage once the load completes.
	    	CookieSyncManager.getInstance().sync();
			// Once an error has replaced the page with about:blank, the history is cleared so
			// canGoBack is false and the back key leaves the activity.
			if (url.equals("about:blank")) {
		    	view.clearHistory();
			}
	    }
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The older and newer error callbacks both call handleLoadError with the failing URL,
			// so behaviour matches across API levels.
			handleLoadError(view, failingUrl);
		}
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}
		@Override
	    public void onLoadResource(WebView view, String url) {
	    }
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	    @Override
	    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
	    	// allow url loading?
	    	if (url == null || url.equals("")) {
	    		// Returning true for a null or empty URL cancels the navigation, so nothing is
	    		// loaded.
	    		lastUrl = url;
	    		return true;
	    	}
			return handleUrlOverride(view, Uri.parse(url));
	    }
	    @Override
	    @TargetApi(Build.VERSION_CODES.N)
	    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
	    	// allow url loading?
	    	return handleUrlOverride(view, request.getUrl());
	    }
		/**
		 * Returns false and shows msgId when no activity accepts the intent, unless msgId is 0.
		 * Callers ignore the result and return true either way, so the WebView never loads these
		 * schemes itself.
		 */
		private boolean launchIntent(String operation, Uri uri, int msgId) {
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(operation, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (msgId != 0) {
					Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_SHORT).show();
				}
	    		return false;
			}
		}
		
		/**
		 * The sms variant builds its intent through DeviceCheck.createSmsIntent from the URI and
		 * its scheme, and always shows the generic no-app message on failure.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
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
		 * Returns true when the link is handled outside the WebView, or dropped, and false when
		 * the WebView should load it. The checks run in order: internal links, specific schemes,
		 * fallback handling, then default handling.
		 */
		private boolean handleUrlOverride(final WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// internal url?
			if (UriChecks.isInternalLink(uri))
			{
				// Internal links are always consumed, even when opening fails; the failure shows a
				// toast with the display form of the URI.
				if (!DeviceCheck.openInternalLink(Html122609.this, uri)) {
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), 
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
	    		return true;
			}
			
			// special scheme handling...
		    if ("tel".equals(scheme)) {
		    	// ACTION_DIAL opens the dialer with the number filled in but does not place the
		    	// call.
		    	launchIntent(Intent.ACTION_DIAL, UriHelper.prepareUri(UriChecks.toDialUri(uri), 5432), R.string.dialer_not_available );
	    		return true;
		    }
		    // With fallback handling on, sms and smsto skip this branch and go through the generic
		    // fallback below.
		    if (!useFallbackHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
		    	launchIntentForUri(UriHelper.prepareUri(uri, 5432), scheme);
	    		return true;
		    }
		    if ("mailto".equals(scheme)) {
		    	launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(uri, 5418), R.string.no_email_clients_configured );
	    		return true;
		    }
		    if ("geo".equals(scheme)) {
		    	launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
	    		return true;
		    }
		    if ("market".equals(scheme)) {
		    	launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
	    		return true;
		    }
		    if ("vnd.youtube".equals(scheme)) {
		    	launchIntent(Intent.ACTION_VIEW, UriHelper.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
	    		return true;
		    }
		    
		    // Fallback handling: open externally, report failure
		    if (useFallbackHandling) {
		    	// In fallback mode, web URIs load in the WebView. Other URIs are converted to an
		    	// intent URI and opened externally, and any exception during conversion falls
		    	// through to the error toasts.
		    	String retryUrl = null;
		    	Uri safeUri = null;
		    	try {
		    		if (UriChecks.isWebUri(uri))
		    		{
		    			lastUrl = urlString;
			    		return false;
		    		}
		    		safeUri = UriHelper.toIntentUri(uri);
		    		retryUrl = safeUri.toString();
			    	try {
			    		DeviceCheck.openUrl(view.getContext(), retryUrl);
			    	} catch (android.content.ActivityNotFoundException anfe) {
			    		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			    	}
			    	lastUrl = retryUrl;
		    		return true;
		    	}
		    	catch (Exception e) { /* fall through to the error message */ }
		    	
		    	// opening failed: report the URL
		    	String errorUrl = urlString;
				// The error text depends on the case: a simplified form of a web URI, the
				// converted intent URI if conversion succeeded, otherwise the raw URI.
				if (UriChecks.isWebUri(uri)) {
					errorUrl = UriChecks.simplifyDisplayText(UriChecks.toDisplayString(uri));
		    		Toast.makeText(getApplicationContext(), 
		    				getString(R.string.failed_to_open_url, errorUrl), 
		    				Toast.LENGTH_SHORT).show();
		    		lastUrl = urlString;
				}
				else if (safeUri != null) {
					errorUrl = UriChecks.toDisplayString(safeUri);
		    		Toast.makeText(getApplicationContext(), 
		    				getString(R.string.failed_to_open_url, errorUrl), 
		    				Toast.LENGTH_SHORT).show();
					lastUrl = retryUrl;
				}
				else {
					errorUrl = UriChecks.toDisplayString(uri);
		    		Toast.makeText(getApplicationContext(), 
		    				getString(R.string.failed_to_open_url, errorUrl), 
		    				Toast.LENGTH_SHORT).show();
		    		lastUrl = urlString;
				}
		    	return true;
		    }
	    	// Default handling
		    if ("file:///android_asset/webkit/".equals(urlString))
		    {
		    	return false;
		    }
		    else if ("about:blank".equalsIgnoreCase(urlString))
		    {
		    	// re-handle the last URL instead of the blank page
		    	Uri urlUri = Uri.parse(lastUrl);
		    	boolean specialURL = false;
		    	if (urlUri != null) {
		    		scheme = urlUri.getScheme();
			        if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme)
			        || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
			        	specialURL = true;
			        }
		    	}
	    		if (specialURL)
	    			handleUrlOverride(view, urlUri);
	    		else
	    			view.loadUrl(lastUrl);
		    	return true;
		    }
			// Anything not matched above loads in the WebView and is recorded as lastUrl.
			lastUrl = urlString;
			return false;
	    }
	}
	
	/**
	 * Handles database quota requests and geolocation prompts for the WebView.
	 */
	final class PageChromeClient extends WebChromeClient {
		@Override
	    public void onExceededDatabaseQuota(
	        String url,
	        String databaseIdentifier,
	        long currentQuota,
	        long estimatedSize,
	        long totalUsedQuota,
	        WebStorage.QuotaUpdater quotaUpdater) {
	        // Grants double the estimated size, so an estimate of 5 MB yields a quota of 10 MB.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	    }
		@Override
	    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {

				// When both location permissions are already held, the origin is allowed at once
				// and no callback is parked.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html122609.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
		                android.support.v4.content.ContextCompat.checkSelfPermission(Html122609.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					// Parked so that onRequestPermissionsResult or the dialog buttons can answer
					// the WebView later.
					geoCallback = callback;
					geoOrigin = origin;
					// Permissions are requested directly unless the system says a rationale should
					// be shown first; then the dialog's OK button makes the same request with code
					// 1.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html122609.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
							!ActivityCompat.shouldShowRequestPermissionRationale(Html122609.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				    	ActivityCompat.requestPermissions(
			                    Html122609.this,
			                    locationPermissions,
			                    1);
					}
					else {
						String message = getString(R.string.location_permission_request);
					    DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            switch (which) {
					                case DialogInterface.BUTTON_POSITIVE:
								    	ActivityCompat.requestPermissions(
							                    Html122609.this,
							                    locationPermissions,
							                    1);
					                    break;
					                case DialogInterface.BUTTON_NEGATIVE:
							        	// Cancel, or dismissing the dialog, denies the origin
							        	// directly without asking the system.
							        	geoCallback.invoke(geoOrigin, false, false);
					                    break;	                    
					            }
					        }
					    };
					    DialogInterface.OnCancelListener cancel_listener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
					        	geoCallback.invoke(geoOrigin, false, false);
							}
					    };
					    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html122609.this);
					    builder.setMessage(message).setPositiveButton(android.R.string.ok, dialog_click_listener)
					        .setNegativeButton(android.R.string.cancel, dialog_click_listener).setOnCancelListener(cancel_listener).create().show();
					}
				}
			}
			else {
				// With geolocation turned off, every prompt is denied without asking the user.
				callback.invoke(origin, false, false);
			}
	    }
    }
}
