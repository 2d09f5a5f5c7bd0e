/*
 * A DataObserver tied to an Android Lifecycle. It registers itself with the lifecycle when
 * constructed, and on ON_DESTROY it unregisters and calls remove(). It records whether it was
 * created on the main thread and sends later callbacks back there when they arrive from another
 * thread.
 */
package com.misarel.sdk.api.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.sdk.javalib.data.DataObserver;

public abstract class LifecycleDataObserver<DataType> extends DataObserver<DataType> implements LifecycleObserver {
    /**
     * This initializer runs during construction, so it records the thread that created the
     * observer, not the one that later delivers data.
     */
    private boolean isMainThread = AndroidThreadOps.isOnMain();
    Lifecycle lifecycle;

    public LifecycleDataObserver(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (lifecycle != null)
            lifecycle.removeObserver(this);
        this.remove();
    }


    @Override
    protected void threadSafe(Action a) {
        // Actions are posted to the main thread only if the observer was created there and the
        // current thread is not main. In every other case they run inline on the calling thread.
        if (isMainThread && !AndroidThreadOps.isOnMain())
            HandlerOps.invokeOnMainThread(a);
        else a.invoke();
    }

}
