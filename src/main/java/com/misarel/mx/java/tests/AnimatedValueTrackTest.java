/*
 * Builds a value track with five key frames and prints its key-frame summary. It then evaluates
 * the track at 100 evenly spaced times and prints each time and value pair.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.fp;
import com.misarel.mx.java.timeHandling.ValueAnimationTrack;

final class AnimatedValueTrackTest
	{
	private AnimatedValueTrackTest() { }

	public static void main(final String[] args)
		{
		final ValueAnimationTrack track =
			ValueAnimationTrack.constructNew()
				.setFirstKeyFrame(0.0f, 0.0f)
				.addRelativeKeyFrame((1.0f / 6.0f), 1.0f)
				.addRelativeKeyFrame((1.0f / 3.0f), 1.0f / 8.0f)
				.addRelativeKeyFrame((5.0f / 6.0f), 1.0f / 8.0f)
				.addRelativeKeyFrame((1.0f / 3.0f), 0.0f)
				.instantiate();
		
		System.out.println(track.keyFrameInfoToString());
		
		final int numTimeSamples = 100;
		for (int s = 0; s < numTimeSamples; s++)
			{
			// Dividing by numTimeSamples + 1 keeps both ends of the track out of the samples. With
			// 100 samples, s=0 gives FirstKeyFrameTime + span/101 and s=99 gives FirstKeyFrameTime
			// + span*100/101.
			final float sampleTime = (track.FirstKeyFrameTime + ((track.KeyFrameTimeSpan * (s + 1.0f)) / (numTimeSamples + 1.0f)));
			handleSampleOutput(sampleTime, track.evaluate(sampleTime));
			}
		}
	
	private static void handleSampleOutput(final float time, final float value) {
		System.out.println("Sample @ t=" + fp.toString(time, 2) + " --> " + fp.toString(value, 2));
		}
	}
