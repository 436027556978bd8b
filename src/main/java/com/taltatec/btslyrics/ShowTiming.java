/*
 * Chooses when showWithCallback runs the caller's action, relative to showing and closing the ad.
 */
package com.taltatec.btslyrics;

/**
 * When InterstitialHelperBase runs the caller's action.
 */
public enum ShowTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
