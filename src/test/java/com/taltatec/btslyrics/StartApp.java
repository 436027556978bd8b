/*
 * Builds MainActivity through resume and prints the action bar title, then each launcher item's
 * text in brackets; it asserts nothing, so it passes whenever setup succeeds.
 */
package com.taltatec.btslyrics;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host here, Robolectric, and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // A child that is not a TextView would throw ClassCastException here.
            System.out.println("  [" + ((TextView) items.getChildAt(i)).getText() + "]");
        }
    }
}
