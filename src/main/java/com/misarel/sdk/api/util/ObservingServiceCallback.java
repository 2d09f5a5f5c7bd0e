/*
 * Behaves like ObservingLifecycleServiceCallback. It holds a client callback, watches that
 * client's lifecycle, and on the client's ON_DESTROY unregisters itself and drops the reference.
 * Its own lifecycle stays null.
 */
package com.misarel.sdk.api.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class ObservingServiceCallback<Service, Client> extends LifecycleServiceCallback<Service> implements LifecycleObserver {
    protected LifecycleServiceCallback<Client> callback;

    public ObservingServiceCallback(LifecycleServiceCallback<Client> resultCallback) {
        super();
        if (resultCallback != null) {
            this.callback = resultCallback;
            // If the client callback has no lifecycle, nothing is registered, so the destroy
            // handler never runs and the client stays referenced.
            resultCallback.addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onClientDestroyed() {
        if (callback != null) {
            callback.removeObserver(this);
            callback = null;
        }

    }
}
