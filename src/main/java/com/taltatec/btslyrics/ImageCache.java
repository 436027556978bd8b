/*
 * Process-wide holder of decoded asset bitmaps, keyed by asset path. load returns a hit straight
 * away. On a miss it starts an AsyncTask that decodes off the main thread, caches the result and
 * hands it to the ImageLoadRequest on the main thread. decode reads the asset twice, first for its
 * bounds and then for the pixels, at a power-of-two sample size that fits BitmapLimits.
 */
package com.taltatec.btslyrics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's one cache of decoded asset images, decoded in the background within BitmapLimits.
 */
public class ImageCache {
    private static ImageCache instance;
    private final Resources resources;
    /**
     * LruCache's default size counts entries, so up to 32 drawables are kept whatever their byte
     * size.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);

    private ImageCache(Context context) {
        // Keeping the application's resources means the singleton holds no Activity.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so two threads cannot create two instances; the first caller's context decides
     * the resources.
     */
    public static synchronized ImageCache get(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * The cached image, or null after starting a decode that completes the request.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(assetPath);
        // Two loads of the same uncached path start two decodes, and each completes its own
        // request.
        if (cached == null) {
            new AsyncTask<Void, Void, BitmapDrawable>() {
                @Override
                protected BitmapDrawable doInBackground(Void... params) {
                    return decode(assetPath);
                }

                @Override
                protected void onPostExecute(BitmapDrawable drawable) {
                    // A failed decode caches nothing and never completes the request, so the view
                    // keeps whatever it showed.
                    if (drawable != null) {
                        cache.put(assetPath, drawable);
                        request.complete(drawable);
                    }
                }
            }.execute();
        }
        return cached;
    }

    private BitmapDrawable decode(String assetPath) {
        AssetManager assets = resources.getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = assets.open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit. A 100-pixel-wide image with a 40 limit
            // tries 100, then 50, then 25 at sample size 4.
            while (options.outWidth / options.inSampleSize > BitmapLimits.maxBitmapWidth
                    || options.outHeight / options.inSampleSize > BitmapLimits.maxBitmapHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = assets.open(assetPath);
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in, null, options));
            in.close();
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }
}
