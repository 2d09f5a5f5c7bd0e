/*
 * Drives a 0-to-1 progress value from accumulated update-pacer deltas over a fixed duration,
 * passing it to onUpdate on each tick and calling onEnded once it completes, after the scope is
 * destroyed.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.dp;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;
import com.misarel.mx.java.time.TimeSpan;

@Deprecated
public abstract class Transition01 extends ScopeObject
{
	public Transition01 (final IScopeHolder scopeHolder, final IUpdatePacer updatePacer, final TimeSpan duration)
	{
		super(scopeHolder);

		final double durationInSeconds = duration.toDouble(TimeUnit.SECONDS);

		if (durationInSeconds < 0)
		{
			throw new IllegalArgumentException("durationInSeconds < 0d");
		}
		else if (durationInSeconds == 0)
		{
			// Zero duration completes immediately with one onUpdate(1) and no subscription;
			// onEnded is not called on this path.
			destroySafe();
			onUpdate(1f);
			return;
		}

		updatePacer.getOnDeltaTimeEvent().addScopedCallback(this, (final Double deltaTime) ->
		{
			if (UTILIZE_ONE_FRAME_DELAY && !this.firstUpdatePassed)
			{
				this.firstUpdatePassed = true;
				return;
			}

			this.accumulatedRunTime += deltaTime;

			final double progress01 = this.accumulatedRunTime / durationInSeconds;

			// Destroyed before the final onUpdate and onEnded. Example: a duration of 2 s with
			// accumulated time 2.1 gives progress 1.05, which is passed on as 1.
			if (progress01 >= 1)
			{
				destroySafe();
			}

			onUpdate((float) dp.clamp01(progress01));

			if (progress01 >= 1)
			{
				onEnded();
			}
		});
	}

	public <T extends IScopeHolder & IUpdatePacer> Transition01 (final T managedUpdatePacer, final TimeSpan duration)
	{
		this(managedUpdatePacer, managedUpdatePacer, duration);
	}

	protected abstract void onUpdate (float lerpParam01);

	protected void onEnded ()
	{

	}

	private static final boolean UTILIZE_ONE_FRAME_DELAY = false;

	private boolean firstUpdatePassed;

	private double accumulatedRunTime;
}
