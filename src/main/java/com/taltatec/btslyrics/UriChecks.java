/*
 * Static checks and formatters for link Uris: scheme tests for app and web links, a tel Uri with
 * separators stripped, and display text that is decoded and shortened.
 */
package com.taltatec.btslyrics;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Classifies and formats the links that the HTML screens meet.
 */
public class UriChecks {
    /**
     * A link to one of the app's own screens, such as andromo://Gallery205316.
     */
    public static boolean isInternalLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /**
     * A link that the WebView loads itself.
     */
    public static boolean isWebUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * tel:+1 (555) 010-9999 becomes tel:+15550109999.
     */
    public static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }

    public static String toDisplayString(Uri uri) {
        // A %20 in the link shows as a space.
        return Uri.decode(uri.toString());
    }

    /**
     * https://www.example.com/ becomes example.com.
     */
    public static String simplifyDisplayText(String text) {
        return text.replaceFirst("^(?i)https?://(www\\.)?", "").replaceFirst("/$", "");
    }
}
