/*
 * Base for interstitial ad helpers. Subclasses supply loading, readiness checks and show(), and
 * getShowTiming() sets when the caller's action runs relative to the ad. showWithCallback stores
 * the action. It runs the action before or after showing, or leaves it for onAdClosed and
 * onAdFailed, which subclasses call when the ad ends. Static fields hold state shared by all
 * helpers, including audio state that AudioServiceReceiver updates.
 */
package com.taltatec.btslyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    static Context appContext;
    /**
     * Only one action can be waiting at a time; each showWithCallback call replaces any action
     * that has not yet run.
     */
    private Runnable pendingAction;
    static AudioItem pendingAudioItem;
    static boolean awaitingAudio = false;
    static AudioServiceReceiver audioReceiver;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract boolean canShow(Activity activity);

    protected abstract void load();

    protected void onAdShown() {
    }

    protected void onBeforeShow(Activity activity) {
    }

    protected abstract boolean show(Activity activity);

    protected void onAfterShow(Activity activity) {
    }

    protected abstract ShowTiming getShowTiming();

    public String getAdKey() {
        return "developer_forgot_about_this_one";
    }

    /**
     * RUN_BEFORE_SHOWING runs the action before show(). RUN_AFTER_SHOWING, or a false result from
     * show(), runs it afterwards. RUN_ON_CLOSED variants wait for onAdClosed/onAdFailed. Each
     * flow reports onInterstitialDone once, when the ad has closed, failed or was not shown.
     */
    public final boolean showWithCallback(Activity activity, Runnable runnable) {
        pendingAction = runnable;
        if (getShowTiming() == ShowTiming.RUN_BEFORE_SHOWING) {
            runPendingAction();
        }
        boolean shown = show(activity);
        // If show() returns false, the action runs here whatever the timing, because no close or
        // failure event will follow.
        if (!shown || getShowTiming() == ShowTiming.RUN_AFTER_SHOWING) {
            runPendingAction();
            // A shown ad reports its finish from onAdClosed or onAdFailed.
            if (!shown) AdLoader.onInterstitialDone();
        }
        return shown;
    }

    /**
     * Runs the waiting action at most once, because it is cleared after running.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected final void onAdClosed() {
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED ||
                getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }
        AdLoader.onInterstitialDone();
    }

    protected final void onAdFailed() {
        // Under RUN_ON_CLOSED, a failed ad leaves the action unrun; only RUN_ON_CLOSED_OR_FAILED
        // runs it on failure. The interstitial is reported as done in both cases.
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }
        AdLoader.onInterstitialDone();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String stateName = intent.getStringExtra("");
                AudioPlayback.PlaybackState state = AudioPlayback.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Paused:
                        // A Paused state is used only while awaitingAudio is set; the item carried
                        // by the broadcast is kept in pendingAudioItem and the wait ends.
                        if (awaitingAudio) {
                            pendingAudioItem = intent.getParcelableExtra("");
                            awaitingAudio = false;
                        }
                        break;
                }
            }
        }
    }
}
