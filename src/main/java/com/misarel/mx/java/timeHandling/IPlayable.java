/*
 * Controls playback; a restart is a reset followed by a resume, in that order.
 */
package com.misarel.mx.java.timeHandling;

public interface IPlayable
{
    void resetPlayback();
    void resumePlayback();
    void pausePlayback();

    /** Plays again from the start. */
    default void restartPlayback()
    {
        resetPlayback();
        resumePlayback();
    }
}
