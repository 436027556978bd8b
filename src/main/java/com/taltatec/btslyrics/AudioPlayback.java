/*
 * Wraps the PlaybackState enum; Paused is its only state.
 */
package com.taltatec.btslyrics;

/**
 * The playback states that the audio service broadcasts.
 */
public class AudioPlayback {
    public enum PlaybackState {
        Paused
    }
}
