/*
 * Opens the store listing given by this class's sublink string resource. When
 * DeviceCheck.isAmazonDevice() is true, it opens a store-app URL built from the extracted product
 * id, with a web page as fallback. When a store URL override exists, that URL is opened with
 * itself as the fallback. Otherwise it opens a market: URL, with a web fallback whose path depends
 * on the sublink's prefix.
 */
package com.taltatec.btslyrics;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market285632 {
    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        String sublink = resources.getString(R.string.Market285632_sublink);

        if (DeviceCheck.isAmazonDevice()) {
            String productId = DeviceCheck.getAmazonProductId(sublink);
            // An empty product id means no link can be built, so a message is shown instead.
            if (productId.length() > 0) {
                String url = "amzn://apps/" + productId;
                String fallbackURL = "http://www.amazon.com/gp/mas/dl/" + productId;
                DeviceCheck.openUrlWithFallback(context, url, fallbackURL);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (DeviceCheck.hasStoreUrlOverride()) {
            String playURL = DeviceCheck.getStoreUrl(context, sublink);
            if (playURL != null && !playURL.equals("")) {
                DeviceCheck.openUrlWithFallback(context, playURL, playURL);
            }
        } else {
            String url = "market://" + sublink;
            String fallbackURL;
            // For example, "details?id=x" falls back under the store's apps path over http,
            // "dev?..." uses the same path over https, and any other sublink goes directly under
            // the store path.
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                fallbackURL = "http://play.google.com/store/apps/" + sublink;
            } else if (sublink.startsWith("dev?")) {
                fallbackURL = "https://play.google.com/store/apps/" + sublink;
            } else {
                fallbackURL = "http://play.google.com/store/" + sublink;
            }
            DeviceCheck.openUrlWithFallback(context, url, fallbackURL);
        }
    }
}
