package com.misarel.mx.android.messagingUtil;

import android.os.Handler;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.time.TimeSpan;

/**
 * An Abstraction (or convenience) class, around {@link Handler}s. This class provides some useful extensions
 * for {@link android.os.Handler}s.
 */
public class HandlerWrapper implements MessageQueueInteractor, HandlerExtensions {

    private final Handler subject;
    /**
     * Created once in the constructor, so mqi() always returns this same instance.
     */
    private final MessageQueueInteractor subjectAsMqi;

    //-------------------HandlerWrapper-----------------------------------------------------------------------------------------

    /**
     * The constructor for the {@link HandlerWrapper}-class.
     *
     * @param subject The {@link Handler}-object that shall be wrapped by this instance.
     */
    public HandlerWrapper(final Handler subject) {
        if (subject == null) {
            throw new NullArgumentException("subject");
        }

        this.subject = subject;
        // Every post through mqi() goes straight to this one handler.
        this.subjectAsMqi = MessageQueueInteractor.createFromHandler(subject);
    }

    /**
     * @return The {@link Handler} that has been wrapped by this instance.
     */
    public final Handler __getSubject() {
        return subject;
    }

    /**
     * @return A {@link MessageQueueInteractor}-interface to interact with the {@link #__getSubject()}-object.
     */
    @Override
    public final MessageQueueInteractor mqi() {
        return subjectAsMqi;
    }


    //-------------------Utility methods--------------------------------------------------------------------------------

    /** Prepares and posts a (trackable) Runnable on the message-queue.
     * @param label A non-null string that labels this trackable.
     * @param trackableRunnable A non-null Runnable that is going to be invoked, once it has been propagated through the message-queue.
     */
    public final void postTrackable(final String label, final TrackableRunnable trackableRunnable) {
        // Both arguments are checked before onPostTrackable fires, so a rejected call triggers no
        // callback.
        if (label == null) throw new NullArgumentException("label");
        if (trackableRunnable == null) throw new NullArgumentException("trackableRunnable");

        //The runnable is about to get posted..
        onPostTrackable(label, false);

        //Run it as a normal (trackable) runnable..
        post(() -> runTrackable(label, trackableRunnable));
    }

    /** Prepares and posts a (delayed and trackable) Runnable on the local message-queue.
     * @param delay A non-null TimeSpan that indicates the amount of time to wait, once the call has been propagated to the handler.
     * @param label A non-null string that shall be the trackable's label.
     * @param trackableRunnable A non-null Runnable that is going to be invoked, once it has been propagated through the message-queue.
     */
    public final void postDelayedTrackable(final TimeSpan delay, final String label, final TrackableRunnable trackableRunnable) {
        if (delay == null) throw new NullArgumentException("delay");
        if (label == null) throw new NullArgumentException("label");
        if (trackableRunnable == null) throw new NullArgumentException("trackableRunnable");

        //The runnable is about to get posted..
        onPostTrackableDelayed(label, false, delay);

        // The wrapper makes onRunTrackableStart and onRunTrackableEnd bracket the actual run.
        final Runnable asyncTaskRun = () -> runTrackable(label, trackableRunnable);

        //Run it as a delayed trackable runnable..
        postDelayed(delay, asyncTaskRun);
    }

    /** Prepares and posts a (scoped and trackable) Runnable on the local message-queue.
     * Once the scope gets destroyed, the runnable will get removed.
     * @param scope A non-null IScopeHolder-implementation.
     * @param label A non-null string that shall be the trackable's label.
     * @param trackableRunnable A non-null runnable that shall be wrapped by a trackable again.
     */
    public final void postScopedTrackable(final IScopeHolder scope, final String label, final TrackableRunnable trackableRunnable) {
        if (scope == null) throw new NullArgumentException("scope");
        if (label == null) throw new NullArgumentException("label");
        if (trackableRunnable == null) throw new NullArgumentException("trackableRunnable");

        //The runnable is about to get posted..
        onPostTrackable(label, true);

        // postScoped removes callbacks by instance. This exact lambda is what gets removed when
        // the scope is destroyed.
        final Runnable runnable = () -> runTrackable(label, trackableRunnable);
        postScoped(scope, runnable);
    }

    /** Same as {@link Handler#postAtFrontOfQueue(Runnable)}, delegated to the wrapped handler.
     */
    public final boolean postAtFrontOfQueue(Runnable r) {
        // Handler returns false when the message could not be enqueued, typically because its
        // looper is exiting.
        return subject.postAtFrontOfQueue(r);
    }

    /** Prepares and posts a (trackable) Runnable to the front of the message-queue.
     * @param label A non-null string that shall be the trackable's label.
     * @param trackableRunnable A non-null trackable.
     */
    public final void postAtFrontOfQueueTrackable(final String label, final TrackableRunnable trackableRunnable) {
        if (label == null) throw new NullArgumentException("label");
        if (trackableRunnable == null) throw new NullArgumentException("trackableRunnable");

        //The runnable is about to get posted..
        onPostTrackableAtFrontOfQueue(label, false);

        //Post the trackable-runnable, wrapped with its start and stop-events..
        final Runnable asyncTaskRun = () -> runTrackable(label, trackableRunnable);
        // The task jumps ahead of everything already queued, including earlier trackables.
        postAtFrontOfQueue(asyncTaskRun);
    }

    //-------------------Helper methods--------------------------------------------------------------------------------

    /**
     * If the current thread is the looper-thread of {@link #__getSubject()}, runs
     * the r-parameter directly, otherwise it posts the passed runnable.
     * @param r A non-null runnable.
     */
    public final void runOnLooperThread(final Runnable r) {
        // This is a thread-identity check. On the looper thread, r finishes before this method
        // returns. Elsewhere it runs later, and the post result is not reported.
        if (Thread.currentThread() == subject.getLooper().getThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    //-------------------Private classes&methods------------------------------------------------------------------

    /**
     * Runs the passed runnable as a trackable.
     * @param label A non-null string.
     * @param runnable A non-null TrackableRunnable.
     */
    private void runTrackable(final String label, final TrackableRunnable runnable) {
        // Runs on the looper thread. If runnable.run() throws, onRunTrackableEnd is skipped for
        // that label.
        onRunTrackableStart(label);
        runnable.run();
        onRunTrackableEnd(label);
    }

    //-------------------Inheritable code block-------------------------------------------------------------------

    /** A callback that gets called, once a trackable gets posted.
     * @param label A string representing the trackable's label.
     * @param isScoped True if the trackable utilizes an IScope-instance,
     *                 false otherwise.
     */
    protected void onPostTrackable(final String label, final boolean isScoped) {}

    /** A callback that gets called, once a trackable gets posted at the front of the queue.
     * @param label A string representing the trackable's label.
     * @param isScoped True if the trackable utilizes an IScope-instance,
     *                 false otherwise.
     */
    protected void onPostTrackableAtFrontOfQueue(final String label, final boolean isScoped) {}

    /** A callback that gets called, once a trackable gets posted with a delay.
     * @param label A string representing the trackable's label.
     * @param isScoped True if the trackable utilizes an IScope-instance,
     *                 false otherwise.
     * @param delay The delay the trackable was posted with.
     */
    protected void onPostTrackableDelayed(final String label, final boolean isScoped, final TimeSpan delay) {}

    /** A callback that gets executed the moment that a trackable gets executed.
     * @param label A string representing the trackable's label.
     */
    protected void onRunTrackableStart(final String label) {}

    /** A callback that gets executed, once a trackable has completed.
     * @param label A string representing the trackable's label.
     */
    protected void onRunTrackableEnd(final String label) {}

}
