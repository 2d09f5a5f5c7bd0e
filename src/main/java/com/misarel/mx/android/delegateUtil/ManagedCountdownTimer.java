/*
 * Wraps an Android CountDownTimer whose duration and tick interval are set before a single start,
 * and which tears itself down once it finishes. Setters fill in the configuration, start() builds
 * and launches the platform timer, and its tick and finish callbacks update the last known
 * remaining time and forward to optional listeners. When the countdown finishes it calls
 * destroySafe(), and the onDestroyStarting() hook cancels the platform timer and drops both
 * listeners, so a finished or destroyed instance cannot be started again.
 */
package com.misarel.mx.android.delegateUtil;

import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.mx.java.time.TimeSpan;

/**
 * Encapsulates expired/tick-based progress measurement.
 */
@SuppressWarnings("unused")
public final class ManagedCountdownTimer extends OwnableScopeObject {

    /**
     * Set once by start() and never cleared, so each instance runs at most one countdown and the
     * setters are locked after that.
     */
    private boolean hasStarted;
    private Long duration;
    private Long interval;
    /**
     * Null until start(), then the full duration, then each tick's remaining time, and 0 once the
     * countdown finishes.
     */
    private Long lastKnownTimeRemaining;

    private CountDownTimer subject;

    @Nullable private Action onExpiredCallback;
    @Nullable private Action1<Long> onTickCallback;

    /**
     * Creates a countdown-timer owned by the given host.
     * @param host The scope holder that owns this timer.
     */
    public ManagedCountdownTimer(IScopeHolder host, String displayName) {
        this(displayName);
        setParent(host);
    }

    /**
     * Creates a countdown-timer object with the minimal state needed for a no-owner scenario.
     */
    public ManagedCountdownTimer(String displayName) {
        super(displayName);
    }

    /**
     * Returns the last known remaining time.
     * @return remaining time in milliseconds
     */
    public long getLastKnownTimeRemaining() {

        // Before start() there is no value here to unbox, so reading it early is refused instead
        // of failing on a null Long.
        if (!hasStarted)
            throw new InvalidOperationException("!hasStarted");

        return this.lastKnownTimeRemaining;
    }

    /**
     * Sets the overall duration of this timer in milliseconds; only allowed before it has started.
     */
    public ManagedCountdownTimer setDuration(long value) {

        if (this.hasStarted)
            throw new InvalidOperationException("Cannot modify duration after having been started.");

        this.duration = value;

        return this;
    }

    public ManagedCountdownTimer setDuration(TimeSpan value) {
        return setDuration(value.toLong(TimeUnit.MILLISECONDS));
    }

    public ManagedCountdownTimer setInterval(long value) {

        if (this.hasStarted)
            throw new InvalidOperationException("Cannot modify interval after having been started.");

        this.interval = value;
        return this;
    }

    public ManagedCountdownTimer setInterval(TimeSpan value) {
        return setInterval(value.toLong(TimeUnit.MILLISECONDS));
    }

    public ManagedCountdownTimer setOnExpiredCallback(Action value) {
        this.onExpiredCallback = value;
        return this;
    }

    public ManagedCountdownTimer setOnTickCallback(Action1<Long> value) {
        this.onTickCallback = value;
        return this;
    }

    public ManagedCountdownTimer start() {

        if (this.hasDisposalStarted())
            throw new InvalidOperationException("Is destroyed.");

        if (this.hasStarted)
            throw new InvalidOperationException("Has already started.");

        if (this.duration == null)
            throw new InvalidOperationException("Duration not assigned.");

        if (this.interval == null)
            throw new InvalidOperationException("Interval not assigned.");

        this.hasStarted = true;
        // Seeded with the full duration so a read right after start() returns, for example, 10000
        // for a 10-second timer rather than nothing.
        this.lastKnownTimeRemaining = this.duration;

        this.subject = new CountDownTimer(this.duration, this.interval) {

            @Override
            public void onTick(long millisUntilFinished) {

                lastKnownTimeRemaining = millisUntilFinished;

                if (onTickCallback != null)
                    onTickCallback.invoke(millisUntilFinished);
            }

            @Override
            public void onFinish() {

                lastKnownTimeRemaining = 0L;

                if (onExpiredCallback != null)
                    onExpiredCallback.invoke();

                // Teardown comes after the expired callback, so a finished timer releases its
                // listeners without the owner having to destroy it.
                destroySafe();
            }

        };

        this.subject.start();
        return this;
    }

    //region (Protected)
    @Override
    protected void onDestroyStarting() {

        // The platform timer exists only after start(), so a timer destroyed before starting skips
        // the cancel. Cancelling also stops further ticks when teardown begins before the
        // countdown ends.
        if (this.hasStarted)
            this.subject.cancel();
        this.subject = null;

        this.onExpiredCallback = null;
        this.onTickCallback = null;
    }
    //endregion

}
