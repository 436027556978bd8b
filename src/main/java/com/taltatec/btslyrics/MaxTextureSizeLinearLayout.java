package com.taltatec.btslyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Records the canvas's maximum bitmap size into BitmapLimits on the first draw.
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draw once so the canvas limits can be read in onDraw
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Draw once so the canvas limits can be read in onDraw
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only a hardware-accelerated canvas on ICE_CREAM_SANDWICH or later updates the limits. A
        // software first draw leaves BitmapLimits unchanged, and drawing is switched off
        // regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            BitmapLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
            BitmapLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        // We do not need to get called again
        setWillNotDraw(true);
    }
}
