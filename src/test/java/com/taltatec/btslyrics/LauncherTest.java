/*
 * Checks the launcher screen: its title, that its seven buttons in order start the four web
 * screens, the gallery and two store links, and that drawing its root stores the canvas bitmap
 * limits in BitmapLimits.
 */
package com.taltatec.btslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void eachItemOpensItsScreenOrStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("BTS Lyrics", activity.getSupportActionBar().getTitle());
        ViewGroup items = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout root, whose direct children are
        // the buttons.
        items = (ViewGroup) items.getChildAt(0);
        String[] expected = {
                Html122609.class.getName(), Html122610.class.getName(), Html122675.class.getName(),
                Html122676.class.getName(), Gallery205316.class.getName(),
                "market://details?id=com.example.lyricsviewer", "market://developer?id=Example+Lyrics+Studio"};
        assertEquals(expected.length, items.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            ((Button) items.getChildAt(i)).performClick();
            // Each click's intent is drained at once, so item i is matched with button i.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            // Screens are compared by component class name; store links have no component and are
            // compared by data URI.
            String opened = started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
            assertEquals(expected[i], opened);
        }
    }

    @Test
    public void theLaunchersRootRecordsTheCanvasLimitsOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        RenderNode node = new RenderNode("launcher");
        RecordingCanvas canvas = node.beginRecording();
        // The limits are static, so they are saved here and put back in finally to keep this draw
        // from leaking values into other tests in the same JVM.
        int width = BitmapLimits.maxBitmapWidth;
        int height = BitmapLimits.maxBitmapHeight;
        try {
            root.draw(canvas);
            // After one draw the static fields equal the recording canvas's maximum bitmap sizes.
            assertEquals(canvas.getMaximumBitmapWidth(), BitmapLimits.maxBitmapWidth);
            assertEquals(canvas.getMaximumBitmapHeight(), BitmapLimits.maxBitmapHeight);
            assertTrue(root.willNotDraw());
        } finally {
            node.endRecording();
            BitmapLimits.maxBitmapWidth = width;
            BitmapLimits.maxBitmapHeight = height;
        }
    }
}
