/*
 * Supplies a per-update time delta and an event carrying it, plus a default helper that runs a
 * callback once enough delta time has accumulated.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.Property;
import com.misarel.mx.java.dp;
import com.misarel.mx.java.elements.extension.ActionRef;
import com.misarel.mx.java.elements.extension.ActionRef1;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IDelayedInvocation;

public interface IUpdatePacer
{
	double getCurrentDeltaTime ();

	IActionEvent1<Double> getOnDeltaTimeEvent ();

	default IDelayedInvocation invokeDelayed (final double delay, final Action callback)
	{
		final Property<Double>  timeRemaining   = Property.newNonNullable(0d);
		final Property<Boolean> isDelayElapsed  = Property.newNonNullable(timeRemaining.get() >= delay);
		final ActionRef1<Double> onDeltaTime     = new ActionRef1<>();
		final ActionRef         onTargetReached  = new ActionRef();

		// Deltas are summed until they reach delay, and the callback runs on the next event after
		// that. Example: delay 1 with deltas 0.6, 0.6, 0.6 fires on the third event; a delay of 0
		// or less fires on the first.
		onDeltaTime.assign((final Double currentDeltaTime) ->
		{
			if (isDelayElapsed.get())
			{
				onTargetReached.invoke();
				callback.invoke();
			}
			else
			{
				dp.addTo(timeRemaining, currentDeltaTime);

				if (timeRemaining.get() >= delay)
				{
					isDelayElapsed.set(true);
				}
			}
		});

		onTargetReached.assign(() ->
		{
			// Unassigning makes isPending report false; this runs before callback, so the
			// subscription is removed before the callback starts.
			onTargetReached.unassign();
			this.getOnDeltaTimeEvent().removeCallback(onDeltaTime);
		});

		this.getOnDeltaTimeEvent().addCallback(onDeltaTime);

		return new IDelayedInvocation()
		{
			@Override
			public boolean isPending ()
			{
				return onTargetReached.hasValue();
			}

			@Override
			public void cancel ()
			{
				ActionOps.invokeNullSafe(onTargetReached);
			}
		};
	}
}
