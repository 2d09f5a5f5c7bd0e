package com.misarel.mx.android.delegateUtil;

import android.os.CountDownTimer;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.time.TimeSpan;

/**
 * A wrapper class for {@linkplain Action}-compatible data that is invoked with an execution delay.
 */
@PendingTests
public final class DelayedAction implements IDisposable {

    /**
     * IN_PROGRESS covers the callback run, so a scheduleInvocation call made from inside the
     * callback is deferred instead of starting a second timer.
     */
    private enum InvocationState {
        IDLE,
        SCHEDULED,
        IN_PROGRESS,
    }

    private Action internalDelegate;
    private long delayInMillis;

    private InvocationState invocationState;
    private boolean isImmediateSchedulingAfterInvocationPending;
    private CountDownTimer currentDelayedInvocation;
    private boolean isDisposed;

    /**
     * Creates an instance for the given action and delay.
     * @param iDelegate The action to invoke once the delay has elapsed.
     * @param delayInMillis The delay in milliseconds; must be positive.
     */
    private DelayedAction(Action iDelegate, long delayInMillis) {
        if (iDelegate == null)
            throw new NullArgumentException("internalDelegate");
        // Zero or negative delays are rejected; the delay also serves as the CountDownTimer tick
        // interval.
        if (delayInMillis <= 0)
            throw new ArgumentOutOfBoundsException("delayInMillis <= 0");

        this.internalDelegate = iDelegate;
        this.delayInMillis = delayInMillis;
        this.invocationState = InvocationState.IDLE;
    }

    /**
     * Indicates whether an invocation is currently scheduled.
     */
    public boolean isInvocationScheduled() {
        return this.invocationState == InvocationState.SCHEDULED;
    }

    /**
     * Schedules the delayed invocation of the assigned {@linkplain Action} data.
     */
    @PendingTests
    public void scheduleInvocation() {
        if (this.isDisposed) {
            throw new InvalidPostDisposalOperationException();
        }

        switch (this.invocationState) {
            case IN_PROGRESS:
                // The request is remembered and replayed once the callback returns, with a full
                // new delay. Repeated calls collapse into one.
                this.isImmediateSchedulingAfterInvocationPending = true;
                break;

            // A pending timer keeps its original deadline; rescheduleInvocation is the way to
            // restart the delay.
            case SCHEDULED:
                break;

            case IDLE:
                this.invocationState = InvocationState.SCHEDULED;

                // The tick interval equals the delay, and ticks carry no work; only onFinish
                // matters.
                this.currentDelayedInvocation = new CountDownTimer(this.delayInMillis, this.delayInMillis) {

                    @Override public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish() {
                        DelayedAction.this.onCurrentDelayEnded();
                    }

                };

                this.currentDelayedInvocation.start();
                break;

            default: throw new NotImplementedException(this.invocationState);

        }

    }

    /**
     * Reschedules the delayed invocation of the assigned {@linkplain Action} data.
     */
    public void rescheduleInvocation() {
        if (this.isDisposed) {
            throw new InvalidPostDisposalOperationException();
        }

        // Cancelling first returns the state to IDLE, so the schedule call below starts a fresh
        // timer and the delay counts from now. From inside the callback the state stays
        // IN_PROGRESS, and the schedule call is deferred until the callback returns.
        handleCurrentDelayedInvocationDisposal();
        scheduleInvocation();
    }

    /**
     * Cancels any pending/scheduled delayed invocation.
     */
    public void cancelInvocation() {

        if (this.isDisposed) {
            throw new InvalidPostDisposalOperationException();
        }

        handleCurrentDelayedInvocationDisposal();
    }

    @Override
    public void dispose() {

        if (this.isDisposed)
            return;
        this.isDisposed = true;

        this.internalDelegate = null;

        handleCurrentDelayedInvocationDisposal();
    }

    /**
     * Invokes the assigned {@linkplain Action} data.
     */
    private void onCurrentDelayEnded() {
        // The finished timer is released before invoking, so nothing is cancelled once the
        // callback returns. The state is then set so that reentrant scheduling, rescheduling
        // included, takes the IN_PROGRESS branch and is replayed below.
        handleCurrentDelayedInvocationDisposal();
        this.invocationState = InvocationState.IN_PROGRESS;
        this.internalDelegate.invoke();

        this.invocationState = InvocationState.IDLE;

        // The state is IDLE again here, so scheduleInvocation takes the IDLE branch and starts a
        // new timer.
        if (this.isImmediateSchedulingAfterInvocationPending) {
            this.isImmediateSchedulingAfterInvocationPending = false;
            scheduleInvocation();
        }
    }

    /**
     * This is a no-op when no timer exists, so the state is left unchanged in that case.
     */
    private void handleCurrentDelayedInvocationDisposal() {
        if (this.currentDelayedInvocation == null)
            return;

        this.currentDelayedInvocation.cancel();
        this.currentDelayedInvocation = null;
        this.invocationState = InvocationState.IDLE;
    }

    /**
     * Builds {@linkplain DelayedAction} instances.
     */
    public static final class Builder {

        private Action internalDelegate;
        /**
         * The delay is boxed, so instantiate without setDelay fails when unboxing null. A missing
         * callback fails in the constructor with NullArgumentException.
         */
        private Long delayInMillis;

        public Builder setCallback(Action value) {
            this.internalDelegate = value;
            return this;
        }

        public Builder setDelay(TimeSpan value) {
            this.delayInMillis = value.toLong(TimeUnit.MILLISECONDS);
            return this;
        }

        public DelayedAction instantiate() {
            return new DelayedAction(this.internalDelegate, this.delayInMillis);
        }
    }

}
