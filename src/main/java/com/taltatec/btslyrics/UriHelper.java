/*
 * Adjusts Uris before they are handed to other apps. prepareUri lowercases the scheme, and
 * toIntentUri unwraps an intent: link to the data Uri it carries.
 */
package com.taltatec.btslyrics;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Prepares the Uris that the HTML screens hand to other apps.
 */
public class UriHelper {
    /**
     * The code names the caller's link kind; the Uri is handed on with its scheme normalized.
     */
    public static Uri prepareUri(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /**
     * An intent: link gives its target's data Uri; any other link stays as it is.
     */
    public static Uri toIntentUri(Uri uri) throws URISyntaxException {
        if (!"intent".equals(uri.getScheme())) {
            return uri;
        }
        // Intent.parseUri reads the intent: syntax. A link with no data also ends in
        // URISyntaxException, so callers handle a single failure type.
        Uri target = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
        if (target == null) {
            throw new URISyntaxException(uri.toString(), "no target");
        }
        return target;
    }
}
