/*
 * A per-frame update source driven by the display's Choreographer. Each frame callback bumps a
 * frame counter, computes the seconds since the previous frame, optionally passes that through a
 * modifier function, raises DeltaTimePassed and then FrameNumberIncremented, and posts itself
 * again. The loop stops when the screen is off or disposal begins, and the TurnedOn handler
 * restarts it. While the screen is off or the updater is disabled, the delta reads 0 and the
 * previous frame time is cleared, so the first frame after a resume reports 0 rather than the
 * whole gap.
 */
package com.misarel.mx.android.uiUtil;

import android.view.Choreographer;

import androidx.annotation.Nullable;

import com.misarel.mx.android.environmentUtil.ScreenState;
import com.misarel.mx.android.environmentUtil.WindowManagerOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;
import com.misarel.mx.java.timeHandling.IUpdatePacer;

public final class GuiUpdater extends ScopeObject implements IUpdatePacer {
	private final ActionEvent1<Double> onDeltaTimePassed;

	public final IActionEvent1<Double> DeltaTimePassed;

	@SuppressWarnings("deprecation")
	private final ActionEvent onFrameNumberIncremented;
	@SuppressWarnings("deprecation")
	public final IActionEvent FrameNumberIncremented;

	private Choreographer choreographer;
	private final Choreographer.FrameCallback choreographerFrameCallback;
	/**
	 * Starts at -1 so the first frame callback is numbered 0; it is incremented before onUpdate,
	 * so DeltaTimePassed handlers already see the new number.
	 */
	private long frameUpdateCounter = -1;

	private ScreenState screenState;

	private final float displayRefreshTimeInMs;

	/**
	 * Null means there is no reference frame yet, so the next frame only records its time and
	 * leaves the delta at the 0 set by whichever path cleared it.
	 */
	@Nullable
	private Long prevFrameStartTimeNanos;

	private double currentFrameDeltaTime;
	private boolean isEnabled = true;

	@Nullable
	private Func1<Double, Double> deltaTimeModifierFunc;

	/**
	 * Set while a frame callback is posted, so a second post cannot queue duplicate callbacks that
	 * would double the event rate.
	 */
	private boolean failSafe_isCallbackAssigned;

	public GuiUpdater(final IScopeHolder scopeHolder,
	                  final ScreenState hostingScreenState) {
		super(scopeHolder);

		this.screenState = hostingScreenState;
		this.displayRefreshTimeInMs = WindowManagerOps.getDefaultDisplayRefreshTimeInMs(hostingScreenState.getContext());

		this.onDeltaTimePassed = new ActionEvent1<>();
		this.DeltaTimePassed = this.onDeltaTimePassed.setParent(this).setDisplayName("DeltaTimePassed").disableLogger();

		this.onFrameNumberIncremented = new ActionEvent();
		this.FrameNumberIncremented = this.onFrameNumberIncremented.setParent(this).setDisplayName("FrameNumberIncremented").disableLogger();

		this.choreographerFrameCallback = frameTimeNanos -> {
			this.frameUpdateCounter++;
			this.onUpdate(frameTimeNanos);
			this.onFrameNumberIncremented.invoke();
		};

		this.choreographer = Choreographer.getInstance();

		// Any pending callback is removed first; onUpdate(null) then clears the posted flag and
		// posts again, leaving exactly one callback in flight.
		hostingScreenState.TurnedOn.addScopedCallback(this, () -> {
			if (this.choreographer != null) this.choreographer.removeFrameCallback(this.choreographerFrameCallback);
			this.onUpdate(null);
		});
		hostingScreenState.TurnedOff.addScopedCallback(this, () -> {
			this.prevFrameStartTimeNanos = null;
			this.currentFrameDeltaTime = 0;
		});

		// Fires an initial DeltaTimePassed with 0 and starts the callback loop if the screen is
		// on.
		this.onUpdate(null);
	}

	public GuiUpdater(final ScreenState screenState) {
		// The screen state serves as its own scope holder, so the updater's lifetime follows it.
		this(screenState, screenState);
	}

	@Override
	public IActionEvent1<Double> getOnDeltaTimeEvent() {
		return this.onDeltaTimePassed;
	}

	@Override
	public double getCurrentDeltaTime() {
		return this.currentFrameDeltaTime;
	}

	public long getFrameUpdateNumber() {
		return this.frameUpdateCounter;
	}

	@Nullable
	@SuppressWarnings("unused")
	public Long getLastFrameStartTimeInNanos() {
		return this.prevFrameStartTimeNanos;
	}

	/**
	 * Installing a modifier is checked with _assertDisposalNotStarted, while clearing it is
	 * checked with _assertDisposalNotEnded.
	 */
	public GuiUpdater setDeltaTimeModifierFunc(@Nullable final Func1<Double, Double> modifierFunc) {
		if (modifierFunc != null) {
			this._assertDisposalNotStarted();
		} else {
			this._assertDisposalNotEnded();
		}

		this.deltaTimeModifierFunc = modifierFunc;

		return this;
	}

	public GuiUpdater setEnabled(final boolean value) {
		this.isEnabled = value;

		return this;
	}

	@Override
	protected void onDestroyStarting() {
		this.screenState = null;
		// After this the choreographer is null; onUpdate and onRescheduleCallback check
		// hasDisposalStarted before touching it or the screen state.
		this.choreographer.removeFrameCallback(this.choreographerFrameCallback);
		this.choreographer = null;
		this.failSafe_isCallbackAssigned = false;
	}

	@Override
	protected void onDestroyEnded() {
		this.prevFrameStartTimeNanos = null;
		this.currentFrameDeltaTime = 0;
	}

	private void onRescheduleCallback() {
		if (this.hasDisposalStarted()) {
			Logger.w("rescheduleCallback() --> Disposal has already started -- ignoring...");

			return;
		}

		// With the screen off no callback is posted and the loop ends here until TurnedOn restarts
		// it.
		if (!this.screenState.IsTurnedOn.get()) return;

		if (this.failSafe_isCallbackAssigned) {
			Logger.w("rescheduleCallback() --> Frame-callback was already assigned -- ignoring...");

			return;
		}

		this.failSafe_isCallbackAssigned = true;
		this.choreographer.postFrameCallback(this.choreographerFrameCallback);
	}

	private void onUpdate(@Nullable final Long frameStartTimeNanos) {
		this.failSafe_isCallbackAssigned = false;
		if (this.hasDisposalStarted()) return;

		// When disabled, frames keep arriving and DeltaTimePassed still fires, but with 0.
		if (!this.screenState.IsTurnedOn.get()
		    || !this.isEnabled) {
			this.prevFrameStartTimeNanos = null;
			this.currentFrameDeltaTime = 0;
		} else {
			if (frameStartTimeNanos != null) {
				Long deltaTimeNanos = null;

				// For example, frames at 1,000,000,000 and 1,016,666,667 ns give 16,666,667 ns,
				// about 0.0167 s.
				if (this.prevFrameStartTimeNanos != null) deltaTimeNanos = frameStartTimeNanos - this.prevFrameStartTimeNanos;

				this.prevFrameStartTimeNanos = frameStartTimeNanos;

				if (deltaTimeNanos != null) {
					this.currentFrameDeltaTime = TimeUnit.convertFromTo(TimeUnit.NANOSECONDS, TimeUnit.SECONDS, deltaTimeNanos);
				}

				// The modifier is applied to this frame's raw delta, which is recomputed each
				// frame, so modifications do not compound.
				final Func1<Double, Double> deltaTimeModifierFunc = this.deltaTimeModifierFunc;
				if (deltaTimeModifierFunc != null) {
					this.currentFrameDeltaTime = deltaTimeModifierFunc.invoke(this.currentFrameDeltaTime);
				}
			}
		}

		this.onDeltaTimePassed.invoke(this.currentFrameDeltaTime);

		this.onRescheduleCallback();
	}
}
