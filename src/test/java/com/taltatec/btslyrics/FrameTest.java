/*
 * Robolectric tests of the screen frame: navigation through the interstitial, Up to the launcher,
 * the once-only delayed ad load, each ShowTiming, and the audio receiver. Before each test a
 * RecordingInterstitial replaces AdLoader.interstitial, and the app's own is put back afterwards.
 * The recording and the shared action both append to one event list, which expect compares and
 * then clears. In that list, show marks a show attempt and done marks a reload requested through
 * AdLoader.onInterstitialDone, so each list records the order of action, show and reload.
 */
package com.taltatec.btslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    /**
     * Shared by the action and the recording interstitial, so one list holds their relative order.
     */
    private final List<String> events = new ArrayList<>();
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            events.add("action");
        }
    };
    private InterstitialHelperBase appInterstitial;
    private RecordingInterstitial ad;

    /** Records its calls; load() is what AdLoader.onInterstitialDone asks for. */
    private class RecordingInterstitial extends InterstitialHelperBase {
        ShowTiming timing;
        /**
         * Set by each test before showWithCallback; shows makes isLoaded, isReady, canShow and
         * show all give the same answer.
         */
        boolean shows;

        @Override protected boolean isLoaded() { return shows; }
        @Override protected boolean isReady() { return shows; }
        @Override protected boolean canShow(Activity activity) { return shows; }
        /**
         * Logs done because AdLoader.onInterstitialDone calls load on AdLoader.interstitial, which
         * is this object during the tests.
         */
        @Override protected void load() { events.add("done"); }
        @Override protected boolean show(Activity activity) { events.add("show"); return shows; }
        @Override protected ShowTiming getShowTiming() { return timing; }
    }

    @Before
    public void useRecordingInterstitial() {
        // Saved so the After method can restore it; AdLoader.interstitial is static and would
        // otherwise carry over into other tests.
        appInterstitial = AdLoader.interstitial;
        ad = new RecordingInterstitial();
        AdLoader.interstitial = ad;
    }

    @After
    public void restoreInterstitial() {
        AdLoader.interstitial = appInterstitial;
    }

    private void expect(String... expected) {
        // Clearing after each check lets the next expect look only at what happened since.
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void navigationStartsTheScreenThroughTheInterstitial() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ad.timing = ShowTiming.RUN_ON_CLOSED;
        ad.shows = true;
        Navigator.navigate(activity, new Intent(activity, Html122609.class));
        expect("show");
        // Under RUN_ON_CLOSED the start is held back while the ad is open.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Closing runs the held start and requests a reload. The start is a startActivity call,
        // not an event, so only done is logged.
        ad.onAdClosed();
        expect("done");
        assertEquals(Html122609.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upReturnsToTheLauncher() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // The launcher names no parent, so its action bar has no Up option.
        assertEquals(0, launcher.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Html122609 screen = Robolectric.setupActivity(Html122609.class);
        assertEquals("Lyrics I", screen.getSupportActionBar().getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up must start the launcher and finish the screen, as
        // AndromoActivity.onOptionsItemSelected does for a reachable parent.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDelayedAdLoadFiresOnceAfterTheScreenStarts() {
        ActivityController<Gallery205316> controller = Robolectric.buildActivity(Gallery205316.class).create();
        View adLayout = controller.get().findViewById(R.id.contentAdLayout);
        // Made visible by hand, so a GONE seen later can come only from work done after start.
        adLayout.setVisibility(View.VISIBLE);
        controller.start();
        // Idling runs the callback that AndromoActivity.onStart posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, adLayout.getVisibility());
        adLayout.setVisibility(View.VISIBLE);
        // A restart of the same instance must not post again, so the visibility set by hand
        // survives.
        controller.stop().restart().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adLayout.getVisibility());
    }

    @Test
    public void eachShowTimingRunsTheActionOnceAtItsPoint() {
        ad.shows = true;
        ad.timing = ShowTiming.RUN_BEFORE_SHOWING;
        // A null activity is passed; the recording never reads it.
        ad.showWithCallback(null, action);
        // RUN_BEFORE_SHOWING runs the action ahead of the show attempt.
        expect("action", "show");
        ad.onAdClosed();
        expect("done");
        ad.timing = ShowTiming.RUN_AFTER_SHOWING;
        ad.showWithCallback(null, action);
        expect("show", "action");
        ad.onAdClosed();
        expect("done");

        ad.timing = ShowTiming.RUN_ON_CLOSED;
        ad.showWithCallback(null, action);
        // Under RUN_ON_CLOSED a failure requests a reload but keeps the action waiting.
        ad.onAdFailed();
        expect("show", "done");
        ad.onAdClosed();
        // The first close runs the waiting action once. The second close finds nothing to run but
        // still requests a reload.
        ad.onAdClosed();
        expect("action", "done", "done");

        ad.timing = ShowTiming.RUN_ON_CLOSED_OR_FAILED;
        ad.showWithCallback(null, action);
        // Under RUN_ON_CLOSED_OR_FAILED the failure itself runs the action, before the reload.
        ad.onAdFailed();
        expect("show", "action", "done");
    }

    @Test
    public void aFailedShowRunsTheActionAtOnce() {
        // With shows false, every check and every show report failure.
        ad.shows = false;
        ad.timing = ShowTiming.RUN_ON_CLOSED;
        ad.showWithCallback(null, action);
        // A failed show runs the action straight away, even under RUN_ON_CLOSED, and then requests
        // a reload.
        expect("show", "action", "done");
        ad.timing = ShowTiming.RUN_BEFORE_SHOWING;
        ad.showWithCallback(null, action);
        // RUN_BEFORE_SHOWING has already run the action, so after the failed show only the reload
        // follows; the action does not run twice.
        expect("action", "show", "done");
    }

    @Test
    public void audioReceiverKeepsThePausedItemOnlyWhileAwaiting() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Intent paused = new Intent("").putExtra("", "Paused");
        AudioItem item = new AudioItem();
        // Statics shared with the receiver, set directly to arrange each case.
        InterstitialHelperBase.pendingAudioItem = item;
        InterstitialHelperBase.awaitingAudio = false;
        // sendBroadcastSync delivers before it returns, so the checks right after it see the
        // receiver's work.
        broadcasts.sendBroadcastSync(paused);
        // While not awaiting, a paused broadcast leaves the pending item untouched.
        assertSame(item, InterstitialHelperBase.pendingAudioItem);

        InterstitialHelperBase.awaitingAudio = true;
        broadcasts.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.awaitingAudio);
        // While awaiting, the receiver clears the flag and stores a different item in place of the
        // one set above.
        assertNotSame(item, InterstitialHelperBase.pendingAudioItem);
    }
}
