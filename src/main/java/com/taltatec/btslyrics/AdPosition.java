/*
 * Names the banner placement passed to AdLoader.loadAds; NONE is its only value.
 */
package com.taltatec.btslyrics;

/**
 * Where a screen places its banner ad.
 */
public enum AdPosition {
    NONE
}
