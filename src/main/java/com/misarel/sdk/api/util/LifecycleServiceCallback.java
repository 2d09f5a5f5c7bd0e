/*
 * A ServiceCallback that carries an optional Lifecycle and a flag for main-thread affinity.
 * Constructors take a lifecycle directly, take it from an activity, or copy it from another
 * callback. The no-argument and null-callback paths leave it null, and then addObserver and
 * removeObserver do nothing. threadSafe posts actions to the main thread when the callback was
 * created there but is invoked from another thread.
 */
package com.misarel.sdk.api.util;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public abstract class LifecycleServiceCallback<Service> extends ServiceCallback<Service> {
    /**
     * This is evaluated for each instance when it is constructed, so it is never copied from
     * another callback.
     */
    protected boolean isMainThread = AndroidThreadOps.isOnMain();
    protected Lifecycle lifecycle;

    public LifecycleServiceCallback() {}

    /**
     * Only the lifecycle is copied from the other callback. Its span and thread flag are not
     * copied, and a null argument leaves the lifecycle null.
     */
    public LifecycleServiceCallback(LifecycleServiceCallback<?> resultCallback) {
        if (resultCallback != null) {
            this.lifecycle = resultCallback.getLifecycle();
        }
    }

    public LifecycleServiceCallback(ComponentActivity activity) {
        // The activity must not be null, because its lifecycle is read immediately.
        this(activity.getLifecycle());

    }

    public LifecycleServiceCallback(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;

    }

    public LifecycleServiceCallback(Lifecycle lifecycle, ApmSpan<?> span) {
        super(span);
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void addObserver(LifecycleObserver observer) {
        // With no lifecycle the observer is never registered, so it will not receive any lifecycle
        // events.
        if (lifecycle != null)
            lifecycle.addObserver(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        if (lifecycle != null)
            lifecycle.removeObserver(observer);
    }

    @Override
    public void threadSafe(Action a) {
        if (isMainThread && !AndroidThreadOps.isOnMain())
            HandlerOps.invokeOnMainThread(a);
        else a.invoke();
    }
}
