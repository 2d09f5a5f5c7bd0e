/*
 * Turns the 0-to-1 progress into a magnitude that falls from 1 to 0 at the midpoint and rises back
 * to 1, with a one-time midpoint hook.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.fp;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.time.TimeSpan;

@Deprecated
public abstract class Transition101 extends Transition01
{
	public Transition101 (final IScopeHolder scopeHolder, final IUpdatePacer updatePacer, final TimeSpan duration)
	{
		super(scopeHolder, updatePacer, duration);
	}

	public <T extends IScopeHolder & IUpdatePacer> Transition101 (final T managedUpdatePacer, final TimeSpan duration)
	{
		super(managedUpdatePacer, duration);
	}

	@Override
	protected final void onUpdate (final float lerpParam01)
	{
		// Fires once, before the update that first reaches 0.5.
		if (!this.hasPassedMidPoint && (lerpParam01 >= 0.5f))
		{
			this.hasPassedMidPoint = true;

			onPassedMidPoint();
		}

		// Magnitude is |2t - 1|: t 0.25 gives 0.5 and t 0.5 gives 0.
		this.onUpdate(lerpParam01, Math.abs(fp.lerp(-1f, 1f, lerpParam01)));
	}

	protected abstract void onUpdate (float lerpParam01, float magnitude);

	protected void onPassedMidPoint ()
	{

	}

	private boolean hasPassedMidPoint;
}
