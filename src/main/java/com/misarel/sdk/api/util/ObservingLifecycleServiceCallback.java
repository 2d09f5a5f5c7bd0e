/*
 * Wraps a client callback and listens to the client's lifecycle. When the client reaches
 * ON_DESTROY, it unregisters itself and drops its reference to the client callback. Its own
 * lifecycle is left null.
 */
package com.misarel.sdk.api.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class ObservingLifecycleServiceCallback<Service, Client> extends LifecycleServiceCallback<Service> implements LifecycleObserver {
    protected LifecycleServiceCallback<Client> callback;

    public ObservingLifecycleServiceCallback(LifecycleServiceCallback<Client> resultCallback) {
        super();
        if (resultCallback != null) {
            this.callback = resultCallback;
            // This registers against the client's lifecycle, not its own. If the client has none,
            // no destroy event arrives and the reference is kept.
            resultCallback.addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onClientDestroyed() {
        // Clearing the reference lets the destroyed client's callback be released, and the null
        // check makes a repeated destroy do nothing.
        if (callback != null) {
            callback.removeObserver(this);
            callback = null;
        }

    }
}
