/*
 * Fires its registered Action listeners each time enough time has built up, driving itself with
 * delayed posts on a message queue. It needs a handler, an update step (setTimerUpdateInterval)
 * and a firing threshold (setInvocationInterval). resume() then starts a chain in which each post
 * adds its step to a running total and queues the next post. At most one post is outstanding at a
 * time, tracked by pendingFixedIntervalInMillis. pause, reset and clearProgress are tolerated
 * while disposal is under way, whereas the configuring and starting calls are refused.
 */
package com.misarel.mx.android.delegateUtil;

import android.os.Handler;

import com.misarel.mx.android.messagingUtil.HandlerWrapper;
import com.misarel.mx.android.messagingUtil.MessageQueueInteractor;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.AbstractEvent;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.time.TimeSpan;

@SuppressWarnings("unused")
public final class RecurringEvent extends AbstractEvent<RecurringEvent, Action> implements IActionEvent {

    private Long fixedIntervalInMillis;
    /**
     * Non-null exactly while a post is queued. It keeps the step the post was made with, so the
     * amount added when the post arrives matches its delay even if the update step has changed
     * meanwhile.
     */
    private Long pendingFixedIntervalInMillis;
    private Long thresholdIntervalInMillis;
    private long accumulatedIntervalInMillis;
    private boolean isRunning;

    private MessageQueueInteractor handler;

    private final Action1<Action> callbackInvocationHandler = new Action1<Action>() {
        @Override
        public void invoke(Action callback) {
            callback.invoke();
        }
    };

    public RecurringEvent setHandler(MessageQueueInteractor handler) {
        _assertDisposalNotStarted();

        if (handler == null)
            throw new NullArgumentException();

        this.handler = handler;
        return this;
    }

    public RecurringEvent setHandler(Handler handler) {
        _assertDisposalNotStarted();

        if (handler == null)
            throw new NullArgumentException();

        this.handler = new HandlerWrapper(handler);
        return this;
    }

    public RecurringEvent setTimerUpdateInterval(TimeSpan value) {
        _assertDisposalNotStarted();
        this.fixedIntervalInMillis = value.toLong(TimeUnit.MILLISECONDS);

        return this;
    }

    public RecurringEvent setInvocationInterval(long value) {
        _assertDisposalNotStarted();

        this.thresholdIntervalInMillis = value;

        // onUpdate asserts full initialization, so the handler and update step must already be
        // set. While running, this call also starts the post chain if none is queued.
        onUpdate(0L);

        return this;
    }

    public RecurringEvent setInvocationInterval(TimeSpan value) {
        return setInvocationInterval(value.toLong(TimeUnit.MILLISECONDS));
    }

    public RecurringEvent resume() {
        _assertDisposalNotStarted();
        assertFullyInitialized();

        this.isRunning = true;

        onUpdate(0L);

        return this;
    }

    public RecurringEvent pause() {
        _assertDisposalNotEnded();

        if (hasDisposalStarted())
            return this;

        // A post that is already queued still arrives, but onUpdate then returns without posting
        // again, which ends the chain.
        this.isRunning = false;
        return this;
    }

    public RecurringEvent reset() {
        _assertDisposalNotEnded();

        if (hasDisposalStarted())
            return this;

        this.isRunning = false;
        clearProgress();
        return this;
    }

    public RecurringEvent restart() {
        _assertDisposalNotStarted();
        assertFullyInitialized();

        reset();
        resume();

        return this;
    }

    public RecurringEvent clearProgress() {
        _assertDisposalNotEnded();

        if (hasDisposalStarted())
            return this;

        this.accumulatedIntervalInMillis = 0L;
        return this;
    }

    //region IActionEvent
    public boolean isFiring() {
        _assertDisposalNotStarted();
        return isBeingInvoked();
    }
    //endregion

    //region (Private)
    private boolean isUpdatePending() {
        return pendingFixedIntervalInMillis != null;
    }

    private void scheduleNextUpdate() {

        // Keeps the single-outstanding-post rule, and callers check isUpdatePending() before
        // calling here.
        if (isUpdatePending())
            throw new InvalidOperationException("Assertion failed: 'Update not pending.'");

        this.pendingFixedIntervalInMillis = this.fixedIntervalInMillis;
        this.handler.postDelayed(this.handlerCallback, this.pendingFixedIntervalInMillis.longValue());
    }

    private final Runnable handlerCallback = new Runnable() {
        @Override
        public void run() {
            long currentInterval = pendingFixedIntervalInMillis;

            // Cleared first so that the onUpdate call below sees no pending post and queues the
            // next one.
            pendingFixedIntervalInMillis = null;

            if (hasDisposalStarted())
                return;

            onUpdate(currentInterval);
        }
    };

    private void onUpdate(long deltaTimeInMillis) {
        _assertDisposalNotStarted();
        assertFullyInitialized();

        if (!this.isRunning)
            return;

        this.accumulatedIntervalInMillis += deltaTimeInMillis;
        // The check uses the sum before it passes through LongOps.fracExc, so a total of 300 ms
        // against a 250 ms threshold triggers.
        boolean hasTriggered = this.accumulatedIntervalInMillis >= this.thresholdIntervalInMillis;
        this.accumulatedIntervalInMillis = LongOps.fracExc(this.accumulatedIntervalInMillis, 0L, thresholdIntervalInMillis);

        // The next post is queued before the listeners run, so a listener that throws does not
        // stop the chain.
        if (!isUpdatePending())
            scheduleNextUpdate();

        if (!hasTriggered)
            return;

        onInvoked(callbackInvocationHandler);
    }

    private void assertFullyInitialized() {

        if (this.handler == null)
            throw new InvalidOperationException("Assertion failed: 'Handler assigned.'");

        if (this.thresholdIntervalInMillis == null)
            throw new InvalidOperationException("Assertion failed: 'Threshold interval assigned.'");

        if (this.fixedIntervalInMillis == null)
            throw new InvalidOperationException("Assertion failed: 'Fixed interval assigned.'");

    }
    //endregion

}
