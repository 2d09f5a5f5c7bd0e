/*
 * Plays back a ValueAnimationTrack by keeping a playback time that starts at the track's first
 * keyframe time, moves forward by caller-supplied deltas and is sampled through the track's
 * evaluate.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.exceptions.NullArgumentException;

public final class Animator
{
	public Animator (final ValueAnimationTrack track)
	{
		if (track == null) { throw new NullArgumentException("track"); }

		this.track = track;

		this.resetPlaybackTime();
	}

	public float getTrackDuration () { return track.KeyFrameTimeSpan; }

	public float computeCurrentTrackValue () { return track.evaluate(this.tCurrent); }

	public float getCurrentPlaybackTime () { return this.tCurrent; }

	public void resetPlaybackTime () { this.tCurrent = track.FirstKeyFrameTime; }

	public void advancePlaybackTime (final float tDelta)
	{
		// No clamping here; evaluate clamps the time, so times past the last keyframe yield that
		// keyframe's value.
		this.tCurrent += tDelta;
	}

	private final ValueAnimationTrack track;

	private float tCurrent;
}
