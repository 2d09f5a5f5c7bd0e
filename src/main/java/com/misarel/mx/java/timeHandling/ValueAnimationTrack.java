/*
 * Holds a time-sorted list of at least two keyframes and returns the linearly interpolated value
 * at any time, clamped to the first and last keyframe times. Tracks are built through a staged
 * builder that requires a first keyframe and at least one more before instantiate is reachable;
 * the builder keeps frames ordered as they are added, and the constructor sorts them again by
 * time. Duration is the last keyframe's absolute time, while KeyFrameTimeSpan is the distance from
 * the first to the last.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LinkedListOps;
import com.misarel.mx.java.ListOps;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.exceptions.CountInArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullElementInArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedScenarioException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.interfaces.Instantiateable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ValueAnimationTrack
{
	private ValueAnimationTrack (final Iterable<KeyFrame> keyFrames)
	{
		if (IterableOps.containsNullElement(keyFrames))
		{
			throw new NullElementInArgumentException();
		}

		this.keyFrames = IterableOps.toArrayList(keyFrames);

		// A builder can still reach this with one frame, because an absolute frame at the first
		// frame's time replaces it.
		if (this.keyFrames.size() < 2)
		{
			throw new CountInArgumentOutOfBoundsException("At least two keyframes must be provided.");
		}

		CollectionOps.<KeyFrame>sort(this.keyFrames, new Func2<KeyFrame, KeyFrame, Integer>()
		{
			@Override
			public Integer invoke (final KeyFrame arg1, final KeyFrame arg2)
			{
				return Float.compare(arg1.Time, arg2.Time);
			}
		});

		this.FirstKeyFrameTime = ListOps.<KeyFrame>getFirstFrom(this.keyFrames).Time;

		this.Duration = ListOps.<KeyFrame>getLastFrom(this.keyFrames).Time;

		this.KeyFrameTimeSpan = this.Duration -this.FirstKeyFrameTime;
	}

	@PendingTests
	public float evaluate (final float timeToTest)
	{
		// Finds the first frame whose time is not below t and interpolates from its predecessor.
		// Example: frames (0,0), (2,10), (4,0) at t 3 stop at index 2, inverse lerp gives 0.5 and
		// the result is 5. Because t never exceeds the last time, the loop returns by the last
		// frame.
		final float t = fp.clamp(timeToTest, this.FirstKeyFrameTime, this.Duration);

		for (int i = 1; i < this.keyFrames.size(); i++)
		{
			final KeyFrame next = this.keyFrames.get(i);

			if (!(next.Time < t))
			{
				final KeyFrame prev = this.keyFrames.get(i -1);

				return fp.lerp(prev.Value, next.Value, fp.inverseLerp(prev.Time, next.Time, t));
			}
		}

		throw new FailsafeException();
	}

	public String keyFrameInfoToString ()
	{
		return IterableOps.toMultiLineString(this.keyFrames);
	}

	public static IDefFirstKeyFrame constructNew ()
	{
		return new Builder();
	}

	public final float FirstKeyFrameTime;

	public final float Duration;

	public final float KeyFrameTimeSpan;

	private final ArrayList<KeyFrame> keyFrames;

	public interface IDefFirstKeyFrame
	{
		IDefSecondKeyFrame setFirstKeyFrame (float time, float value);
	}

	public interface IDefSecondKeyFrame
	{
		IDefAdditionalKeyFrames addAbsoluteKeyFrame (float time, float value);

		IDefAdditionalKeyFrames addRelativeKeyFrame (float timeDelta, float value);
	}

	public interface IDefAdditionalKeyFrames extends IDefSecondKeyFrame, Instantiateable<ValueAnimationTrack>
	{

	}

	private static final class Builder implements IDefFirstKeyFrame, IDefSecondKeyFrame, IDefAdditionalKeyFrames
	{
		@Override
		public Builder setFirstKeyFrame (final float time, final float value)
		{
			if (this.keyFrames.size() > 0)
			{
				throw new UnexpectedScenarioException();
			}

			this.keyFrames.addLast(new KeyFrame(time, value));

			return this;
		}

		@Override
		public Builder addAbsoluteKeyFrame (final float time, final float value)
		{
			final KeyFrame newKeyFrame = new KeyFrame(time, value);

			// Inserts before the first frame at or after time, keeping the order; an equal-time
			// frame is then removed, so times stay unique. Example: 0, 2, 4 plus (2, 7) gives 0, 2
			// (new), 4.
			for (int i = 0; i < this.keyFrames.size(); i++)
			{
				final KeyFrame testedKeyFrame = this.keyFrames.get(i);

				if (testedKeyFrame.Time < time)
				{
					continue;
				}

				LinkedListOps.insertBeforeIn(this.keyFrames, i, newKeyFrame);

				if (testedKeyFrame.Time == time)
				{
					this.keyFrames.remove(testedKeyFrame);
				}

				return this;
			}

			// Reached when the new time is later than every frame or the list is empty.
			this.keyFrames.addLast(newKeyFrame);

			return this;
		}

		@Override
		public Builder addRelativeKeyFrame (final float timeDelta, final float value)
		{
			if (this.keyFrames.size() < 1)
			{
				throw new InvalidOperationException("At least one pre-existing key-frame is required for this operation.");
			}

			// Offset from the list's last frame and appended without ordering; a negative delta
			// can place it earlier in time, which the constructor's sort reorders.
			this.keyFrames.addLast(new KeyFrame(this.keyFrames.getLast().Time +timeDelta, value));

			return this;
		}

		@Override
		public ValueAnimationTrack instantiate ()
		{
			return new ValueAnimationTrack(this.keyFrames);
		}

		private final LinkedList<KeyFrame> keyFrames = new LinkedList<>();
	}
}
