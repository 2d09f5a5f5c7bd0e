/*
 * Moves a float value toward a target at a bounded rate each time advanceTime is called with
 * elapsed seconds. The current value lives in a change-notifying property whose change callback
 * also fires the CurrentValueChanged event, so both report each broadcasting update. The target is
 * held as a function and re-read on every query, so it can follow another value over time.
 * Instances come only from the staged builder returned by constructNew, which fixes the order:
 * change rate, initial value, then an optional target.
 */
package com.misarel.mx.java.timeHandling;

import com.misarel.mx.java.SystemOps;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.Instantiateable;
import com.misarel.mx.java.markerAnnotations.Nullable;

public final class FloatAnimator
{
	private FloatAnimator (final float initialChangeRate, final float initialValue, final @Nullable Func<Float> initialTargetValueFunc)
	{
		this.CurrentValueChanged = new ActionEvent()
		.setInstanceNamespace(FloatAnimator.class)
		.setDisplayName("CurrentValueChanged")
		.disableLogger()
		;

		this.currentValue = new ChangeNotifyingProperty<>(initialValue)
		.setInstanceNamespace(FloatAnimator.class)
		.setDisplayName("CurrentValue")
		.disableLogger()
		;

		this.CurrentValue = this.currentValue;

		// Forwards each change callback of the property to CurrentValueChanged, so the event fires
		// exactly when the property broadcasts.
		this.CurrentValue.addOnChangedEventCallback((newValue) -> ((ActionEvent) this.CurrentValueChanged).invoke());

		setChangeRate(initialChangeRate);

		// With no target function the animator starts settled, because the target equals the
		// initial value.
		if (initialTargetValueFunc != null)
		{
			setTargetValueFunc(initialTargetValueFunc);
		}
		else
		{
			setTargetValue(initialValue);
		}

		this.tLastUpdate = SystemOps.currentTimeInSeconds();
	}

	public float getChangeRate () { return this.changeRate; }

	public float getCurrentValue () { return this.currentValue.get(); }

	public float getTargetValue () { return this.targetValueFunc.invoke(); }

	public void setChangeRate (final float newRate)
	{
		// Zero or negative rates are rejected, since advanceTime would then never approach the
		// target.
		if (newRate <= 0) { throw new IllegalArgumentException(); }

		this.changeRate = newRate;
	}

	/**
	 * Multiplies changeRate in advanceTime and is not validated; resetChangeRateScaling restores
	 * the factor 1.
	 */
	public void setChangeRateScaling (final float newScaling)
	{
		this.changeRateScaling = newScaling;
	}

	public void resetChangeRateScaling () { setChangeRateScaling(1f); }

	public void setCurrentValue (final float newValue, final boolean allowEventInvoke)
	{
		if (allowEventInvoke)
		{
			this.currentValue.set(newValue);
		}
		else
		{
			this.currentValue.setNonBroadcasting(newValue);
		}
	}

	public void setTargetValueFunc (final Func<Float> arg)
	{
		if (arg == null) { throw new NullArgumentException("arg"); }

		this.targetValueFunc = arg;
	}

	public void setTargetValue (final float newValue)
	{
		// Wraps the constant in a function so getTargetValue reads constant and dynamic targets
		// the same way.
		setTargetValueFunc(() -> newValue);
	}

	public void skipToTargetValue (final boolean allowEventInvoke)
	{
		setCurrentValue(getTargetValue(), allowEventInvoke);
	}

	public void resettleAtValue (final float newValue, final boolean allowEventInvoke)
	{
		setTargetValue(newValue);

		setCurrentValue(newValue, allowEventInvoke);
	}

	public boolean hasReachedTargetValue ()
	{
		// Exact float comparison; advanceTime can land on the target exactly because its last step
		// is the remaining difference.
		return this.currentValue.get() == getTargetValue();
	}

	/**
	 * Note: Parameter {@code deltaTime} is specified in seconds.
	 * */
	public void advanceTime (final double deltaTime)
	{
		if (this.currentValue.get() == getTargetValue()) { return; }

		final double delta = getTargetValue() - this.currentValue.get();

		final double maxRateOfChange = this.changeRate *this.changeRateScaling *deltaTime;

		// The step is the remaining difference capped at rate times scaling times dt, with the
		// sign of the difference. Example: current 4, target 10, rate 2, scaling 1 and dt 0.5 give
		// a cap of 1, so the value becomes 5; at 9.5 the remaining 0.5 is under the cap and the
		// value ends at 10 without overshooting.
		final double rateOfChange = Math.signum(delta) *Math.min(Math.abs(delta), maxRateOfChange);

		fp.increase(this.currentValue, (float) rateOfChange);
	}

	public static DefChangeRate constructNew ()
	{
		return new Constructor();
	}

	@Deprecated
	public final IActionEvent CurrentValueChanged;

	public final IChangeNotifyingReadableProperty<Float> CurrentValue;

	private float changeRate;

	private float changeRateScaling = 1f;

	private Func<Float> targetValueFunc;

	private final ChangeNotifyingProperty<Float> currentValue;

	private double tLastUpdate;

	public interface DefChangeRate
	{
		DefInitialValue setInitialChangeRate (float newRate);
	}

	public interface DefInitialValue
	{
		DefInitialTargetValue setInitialValue (float newValue);
	}

	/**
	 * Extends Instantiateable, so instantiate may be called at this stage without a target; the
	 * animator then settles at its initial value.
	 */
	public interface DefInitialTargetValue extends Instantiateable<FloatAnimator>
	{
		default Instantiateable<FloatAnimator> setInitialTargetValue (final float newValue)
		{
			return setInitialTargetValueFunc(() -> newValue);
		}

		Instantiateable<FloatAnimator> setInitialTargetValueFunc (Func<Float> newFunc);
	}

	private static final class Constructor implements DefChangeRate, DefInitialValue, DefInitialTargetValue
	{
		@Override
		public DefInitialValue setInitialChangeRate (final float newRate)
		{
			this.initialChangeRate = newRate;

			return this;
		}

		@Override
		public DefInitialTargetValue setInitialValue (final float newValue)
		{
			this.initialValue = newValue;

			return this;
		}

		@Override
		public Instantiateable<FloatAnimator> setInitialTargetValueFunc (final Func<Float> newFunc)
		{
			this.initialTargetValueFunc = newFunc;

			return this;
		}

		@Override
		public FloatAnimator instantiate ()
		{
			return new FloatAnimator(this.initialChangeRate, this.initialValue, this.initialTargetValueFunc);
		}

		private float initialChangeRate;

		private float initialValue;

		private @Nullable Func<Float> initialTargetValueFunc;
	}
}
