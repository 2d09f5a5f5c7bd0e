/*
 * Routes each message on the looper's thread to a subclass method that also receives the listener
 * fixed at construction.
 */
package com.v3d.equalcore.internal.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * A handler that hands its messages, on its looper's thread, to one listener.
 *
 * @param <L> the listener
 */
public abstract class LooperHandler<L> extends Handler {

    @NonNull
    private final L listener;

    /**
     * Passing the looper binds message delivery to that looper's thread.
     */
    protected LooperHandler(@NonNull L listener, @NonNull Looper looper) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        // Marked final so that subclasses implement only the two-argument form, which always gets
        // the listener.
        handleMessage(listener, msg);
    }

    protected abstract void handleMessage(L listener, Message msg);
}
