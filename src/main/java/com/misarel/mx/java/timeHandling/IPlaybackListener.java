/*
 * Receives playback callbacks; implementers override only the steps they need, and each advance
 * reports the current playback time.
 */
package com.misarel.mx.java.timeHandling;

/**
 * Told of the steps of a playback; each is a no-op unless overridden.
 */
public interface IPlaybackListener
{
    default void onPlaybackReset() {}
    default void onPlaybackResumed() {}
    default void onPlaybackPaused() {}
    default void onPlaybackAdvanced(double currentPlaybackTime) {}
    default void onPlaybackFinished() {}
}
