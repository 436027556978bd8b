/*
 * Gives every screen the same lifecycle. onCreate has the subclass inflate its layout, then shows
 * or hides the support action bar and turns on Up only when a parent screen is reachable. onStart
 * posts onDelayedAdLoad to the main thread once per activity instance, so it runs after the start
 * has returned. The home item walks getParentClassNamesArray through findParentClass, starts the
 * first usable parent with CLEAR_TOP and finishes this screen. Subclasses describe themselves by
 * overriding the small hooks.
 */
package com.taltatec.btslyrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: lays out the screen, sets up its action bar with Up to the parent
 * screen, and fires onDelayedAdLoad once after the screen has started.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * Cleared on the first onStart, so a restart of the same instance does not post
     * onDelayedAdLoad again; only a new instance starts out true.
     */
    private boolean delayedAdLoadPending = true;

    /**
     * Called from onCreate right after super.onCreate and before getSupportActionBar, so
     * subclasses inflate their layout here.
     */
    protected abstract void setContentView();

    // The screens describe themselves for analytics; no analytics service is part of this app.
    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return "";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                // Up appears only when isParentReachable says so; the base answers false, so the
                // launcher gets no Up arrow.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delayedAdLoadPending) {
            delayedAdLoadPending = false;
            // Posting defers the call until the main-thread message running onStart has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onDelayedAdLoad();
                }
            });
        }
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item looks for a parent. Any other item, or home with no usable parent,
        // falls through to the default handling.
        Class<?> parent = item.getItemId() == android.R.id.home ? findParentClass() : null;
        if (parent != null) {
            Intent intent = new Intent(this, parent);
            // CLEAR_TOP reuses the parent if it is already in the task and drops the screens above
            // it; finish then removes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first class of the parent array that exists and is not the activity itself, or null.
     */
    Class<?> findParentClass() {
        for (String name : getParentClassNamesArray()) {
            try {
                Class<?> parent = Class.forName(name);
                // Skipping the activity's own class keeps Up from reopening the same screen.
                if (parent != getClass()) {
                    return parent;
                }
            } catch (ClassNotFoundException e) {
                // Try the next one.
            }
        }
        return null;
    }

    /**
     * Each screen shares one instance, which keeps the first answer.
     */
    public static class ParentChecker {
        /**
         * Null until first asked; after that the cached answer is returned for every caller.
         */
        private Boolean reachable;

        public boolean isReachable(AndromoActivity activity, String style) {
            if (reachable == null) {
                reachable = activity.findParentClass() != null;
            }
            return reachable;
        }
    }
}
