/*
 * Mutable statics that ImageCache.decode reads each time it picks a sample size, so tests can
 * lower them.
 */
package com.taltatec.btslyrics;

/**
 * The largest bitmap the screen can draw. MaxTextureSizeLinearLayout replaces these safe defaults
 * with the canvas's own limits.
 */
public class BitmapLimits {
    public static int maxBitmapWidth = 2048;
    public static int maxBitmapHeight = 2048;
}
