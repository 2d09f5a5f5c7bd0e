/*
 * Tracks a playback position from zero up to a duration that is re-resolved from a function on
 * each use, with play, pause and reset state. Each state change enqueues listener notifications
 * and then drains the queue, so advanceTime reports progress before completion in one pass.
 * Reaching the duration stops playback, and resuming is refused while the position sits at the end
 * until a reset.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.dp;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func;

import java.util.LinkedList;

public class PlayableObject implements IPlayable
{
	@Override
	public void resetPlayback ()
	{
		// Already stopped at zero: nothing changes, so no reset notification is sent.
		if (!this.isPlaybackActive && (this.tCurrentPlayback == 0))
		{
			return;
		}

		this.isPlaybackActive = false;

		this.tCurrentPlayback = 0;

		if (this.listener != null)
		{
			this.enqueueDeferredCallback(Action.newPreargumented(this.listener, IPlaybackListener::onPlaybackReset));

			this.handleDeferredCallbackInvocation();
		}
	}

	@Override
	public void resumePlayback ()
	{
		if (this.isPlaybackActive)
		{
			return;
		}

		// At the end there is nothing left to play; resetPlayback must run first.
		if (this.tCurrentPlayback == this.resolveDuration())
		{
			return;
		}

		this.isPlaybackActive = true;

		if (this.listener != null)
		{
			this.enqueueDeferredCallback(Action.newPreargumented(this.listener, IPlaybackListener::onPlaybackResumed));

			this.handleDeferredCallbackInvocation();
		}
	}

	@Override
	public void pausePlayback ()
	{
		if (!this.isPlaybackActive)
		{
			return;
		}

		this.isPlaybackActive = false;

		if (this.listener != null)
		{
			this.enqueueDeferredCallback(Action.newPreargumented(this.listener, IPlaybackListener::onPlaybackPaused));

			this.handleDeferredCallbackInvocation();
		}
	}

	public void advanceTime (double dt)
	{
		if (!this.isPlaybackActive)
		{
			return;
		}

		final double duration = this.resolveDuration();

		this.tCurrentPlayback += dt;

		// Clamps to the end. Example: duration 3, position 2.5 and dt 1 give 3, which then takes
		// the finish branch.
		this.tCurrentPlayback = Math.min(duration, this.tCurrentPlayback);

		if (this.listener != null)
		{
			this.enqueueDeferredCallback(Action.newPreargumented(this.listener, this.tCurrentPlayback, IPlaybackListener::onPlaybackAdvanced));
		}

		if (this.tCurrentPlayback == duration)
		{
			this.isPlaybackActive = false;

			if (this.listener != null)
			{
				this.enqueueDeferredCallback(Action.newPreargumented(this.listener, IPlaybackListener::onPlaybackFinished));
			}
		}

		// Drains the advanced and then the finished notification in that order; callbacks queued
		// by listener calls during the drain also run before this returns.
		this.handleDeferredCallbackInvocation();
	}

	public double getDuration ()
	{
		return this.resolveDuration();
	}

	public double getCurrentPlaybackTime01 ()
	{
		final double duration = this.resolveDuration();

		if (duration != 0)
		{
			final double t01 = this.tCurrentPlayback / duration;

			// Values at or past the end return exactly 1 instead of passing through dp.frac01.
			return (t01 >= 1) ? 1 : dp.frac01(t01);
		}

		return 0;
	}

	public boolean isPlaybackActive ()
	{
		return this.isPlaybackActive;
	}

	public PlayableObject setDurationFunc (final Func<Double> arg)
	{
		this.durationFunc = arg;

		return this;
	}

	public PlayableObject setDuration (final double arg)
	{
		return this.setDurationFunc(() -> arg);
	}

	public PlayableObject setListener (final IPlaybackListener arg)
	{
		this.listener = arg;

		return this;
	}

	private double resolveDuration ()
	{
		// No function means duration 0, and negative results are raised to 0.
		if (this.durationFunc != null)
		{
			return Math.max(0, this.durationFunc.invoke());
		}

		return 0;
	}

	private void handleDeferredCallbackInvocation ()
	{
		while (!this.deferredCallbackQueue.isEmpty())
		{
			this.deferredCallbackQueue.removeFirst().invoke();
		}
	}

	private void enqueueDeferredCallback (final Action arg)
	{
		this.deferredCallbackQueue.addLast(arg);
	}

	private Func<Double> durationFunc;

	private double tCurrentPlayback;

	private boolean isPlaybackActive;

	private IPlaybackListener listener;

	private final LinkedList<Action> deferredCallbackQueue = new LinkedList<>();
}
