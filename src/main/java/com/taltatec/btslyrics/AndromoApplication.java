/*
 * Keeps a static handle to the running Application for code that has no Context of its own, such
 * as DeviceCheck. Once at startup it also wires InterstitialHelperBase's shared context, local
 * broadcast manager and audio receiver.
 */
package com.taltatec.btslyrics;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's Application. It registers the interstitials' audio receiver for the app's lifetime.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other startup work; getInstance returns null until this line has run.
        instance = this;
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }
}
