/*
 * Feeds the same five-key-frame track to an Animator and moves playback time forward in 100 equal
 * steps. After each step it prints the playback time and the current track value.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.fp;
import com.misarel.mx.java.timeHandling.Animator;
import com.misarel.mx.java.timeHandling.ValueAnimationTrack;

final class AnimatedValueTrackTestB
	{
	private AnimatedValueTrackTestB() { }

	public static void main(final String[] args)
		{
		final Animator animator = new Animator(
			ValueAnimationTrack.constructNew()
				.setFirstKeyFrame(0.0f, 0.0f)
				.addRelativeKeyFrame((1.0f / 6.0f), 1.0f)
				.addRelativeKeyFrame((1.0f / 3.0f), 1.0f / 8.0f)
				.addRelativeKeyFrame((5.0f / 6.0f), 1.0f / 8.0f)
				.addRelativeKeyFrame((1.0f / 3.0f), 0.0f)
				.instantiate()
			);
		
		final int numTimeSamples = 100;
		// Each step is one hundredth of the track duration, so the 100 steps add up to the full
		// duration.
		final float timeAdvancementPerFrame = (animator.getTrackDuration() / numTimeSamples);
		
		for (int s = 0; s < numTimeSamples; s++)
			{
			// Time is advanced before it is read, so the first printed sample is one step in and
			// the starting playback time is never printed.
			animator.advancePlaybackTime(timeAdvancementPerFrame);
			handleSampleOutput(animator.getCurrentPlaybackTime(), animator.computeCurrentTrackValue());
			}
		}
	
	private static void handleSampleOutput(final float time, final float value) {
		System.out.println("Sample @ t=" + fp.toString(time, 2) + " --> " + fp.toString(value, 2));
		}
	}
