package com.misarel.mx.android.messagingUtil;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.Property;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.extension.ActionRef;
import com.misarel.mx.java.elements.extension.RunnableRef;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.time.TimeSpan;


/**
 * Only post, postDelayed and removeCallbacks must be implemented. Every default method is built on
 * these three.
 */
public interface MessageQueueInteractor {

    static MessageQueueInteractor createFromHandler(final Handler subject) {
        if (subject == null) {
            throw new NullArgumentException("subject");
        }

        // A thin adapter that forwards each call unchanged to the captured handler.
        return new MessageQueueInteractor() {
            @Override
            public boolean post(final Runnable r) {
                return subject.post(r);
            }

            @Override
            public boolean postDelayed(final Runnable r, final long delayInMillis) {
                return subject.postDelayed(r, delayInMillis);
            }

            @Override
            public void removeCallbacks(final Runnable r) {
                subject.removeCallbacks(r);
            }
        };
    }

    /** Enqueues (or delegates) the passed {@link Runnable}, but sets a time-delay before the message-queue gets activated (and thus processes the runnable).
     * @param delay          A non-null object that represents the amount of time to wait, before posting the runnable to the handler.
     * @param runnable       A non-null runnable that is going to be posted to the hosted message-queue.
     */
    default boolean postDelayed(final TimeSpan delay, final Runnable runnable) {
        if (delay == null) {
            throw new NullArgumentException("delay");
        }
        if (runnable == null) {
            throw new NullArgumentException("runnable");
        }

        // The TimeSpan is converted to milliseconds for Handler, e.g. 2 seconds becomes 2000.
        return postDelayed(runnable, delay.toLong(TimeUnit.MILLISECONDS));
    }

    /** Posts a {@link Runnable} that re-posts itself for a number of looper-iterations, and then enqueues {@link Runnable finalRunnable}.
     * @param nLooperIterations The amount of iterations that the message-queue should iterate, before adding finalRunnable to the looper's queue.
     *                       Note that nLooperIterations may not have a negative value; however 0 is allowed. It's just equal to a simple {@link #post(Runnable)}
     *                       for the finalRunnable.
     * @param finalRunnable     A non-null runnable that shall be the follow-up task to execute.
     */
    default void postAfterLooperIterations(final int nLooperIterations, final Runnable finalRunnable) {
        if (nLooperIterations < 0) {
            throw new ArgumentOutOfBoundsException("nLooperIterations < 0");
        }
        if (finalRunnable == null) {
            throw new NullArgumentException("finalRunnable");
        }

        // With zero iterations, finalRunnable is posted directly, so it gets one queue pass like a
        // plain post.
        if (nLooperIterations == 0) {
            //There are no iterations to wait for -> just add it to the queue.
            post(finalRunnable);
            return;
        }

        final MessageQueueInteractor interactor = this;
        // Captured lambda variables must be effectively final, so the remaining count lives in a
        // mutable holder.
        final Property<Integer> property = Property.newNonNullable(nLooperIterations);
        // A lambda cannot refer to itself. The ref holder lets the action re-post the same
        // runnable.
        final RunnableRef ref = new RunnableRef();
        // Example with 3: the first run counts 3 to 2 and re-posts, the second counts 2 to 1 and
        // re-posts, the third counts 1 to 0 and posts finalRunnable. finalRunnable therefore runs
        // after the ref has run 3 times.
        ref.assign(() -> {
            //Update the iterations-value, and check whether iterations are left..
            IntOps.decrement(property);
            final boolean hasIterationsLeft = property.get() > 0;
            if (hasIterationsLeft) {
                //Not enough iterations yet -> post this runnable again.
                interactor.post(ref);
            } else {
                //Handle the final runnable!
                interactor.post(finalRunnable);
            }
        });
        post(ref); //<- post the first iteration.
    }

    /** Posts a runnable to the message-queue, which gets removed from the queue once the scope gets destroyed.
     * @param scope A non-null IScope-implementation.
     * @param runnable A non-null runnable.
     */
    default void postScoped(final IScope scope, final Runnable runnable) {
        MessageQueueInteractor.__postScoped(this, scope, runnable, null);
    }

    /** Posts a delayed runnable to the message-queue, which gets removed from the queue once the scope gets destroyed.
     * @param scope A non-null IScope-implementation.
     * @param runnable A non-null runnable.
     * @param delay A non-null TimeSpan.
     */
    default void postScopedDelayed(final IScope scope, final TimeSpan delay, final Runnable runnable) {
        MessageQueueInteractor.__postScoped(this, scope, runnable, delay);
    }

    /** Same as {@link #postScoped(IScope, Runnable)}, however allows for optional delay-parameter for the runnable.
     * Also, this can be invoked on every instance, and is not depending on {@link HandlerWrapper}.
     * @param interactor The non-null instance to access the message-queue from.
     * @param scope A non-null IScope-implementation.
     * @param runnable A non-null runnable.
     * @param optionalDelay An optional delay for the runnable to wait, before posting it to the
     *                      message-queue.
     */
    static void __postScoped(final MessageQueueInteractor interactor, final IScope scope, final Runnable runnable, @Nullable final TimeSpan optionalDelay) {
        // Thread and argument checks all come before any registration, so a rejected call leaves
        // no callback behind.
        if (!AndroidThreadOps.isOnMain()) {
            throw new InvalidOperationException("May only be called on the main thread.");
        }
        if (scope == null) {
            throw new NullArgumentException("scope");
        }
        if (runnable == null) {
            throw new NullArgumentException("runnable");
        }

        // The removal callback is registered before posting, so the runnable is never queued
        // without a way to purge it.
        scope._assertIsNotDestroyed();

        //The runnable may not execute anymore, once the scope gets destroyed..
        final ActionRef actionRef = new ActionRef();
        // The ref lets the action unregister itself. removeCallbacks drops every pending post of
        // this same runnable instance. The callback stays registered after a normal run and is
        // only removed when the scope is destroyed.
        actionRef.assign(() -> {
            //OnScopeDestroyed was called..
            //-> Remove the runnable from the message-queue.
            scope.removeOnDestroyedEventCallback(actionRef);
            interactor.removeCallbacks(runnable);
            actionRef.unassign();
        });

        //Purge the runnable once the scope has been destroyed..
        scope.addOnDestroyedEventCallback(actionRef);

        //Post the runnable to the queue..
        if (optionalDelay != null) {
            //Post it as a delayed runnable..
            interactor.postDelayed(optionalDelay, runnable);
        } else {
            //Post it as a normal runnable..
            interactor.post(runnable);
        }
    }


    /**
     * @see {@link Handler#post(Runnable)}
     */
    boolean post(final Runnable r);

    /**
     * @see {@link Handler#postDelayed(Runnable, long)}
     */
    boolean postDelayed(final Runnable r, final long delayInMillis);

    /**
     * @see {@link Handler#removeCallbacks(Runnable)}
     */
    void removeCallbacks(final Runnable r);


}
