/*
 * A Handler that holds its target only through a WeakReference, so queued messages do not keep
 * that target alive. handleMessage looks up the target on the looper's thread and passes it with
 * the message to the subclass's dispatchMessage. If the target has been collected, the message is
 * logged and dropped.
 */
package com.v3d.equalcore.internal.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakReferenceHandler(T reference, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(reference);
    }

    @Nullable
    public T getReference() {
        return this.reference.get();
    }

    @Override
    public void handleMessage(Message msg) {

        T reference = getReference();
        if (reference == null) {
            EQLog.e("V3D-EQ-KERNEL", "Receive message but reference is null");
            return;
        }

        dispatchMessage(reference, msg);
    }

    /**
     * Subclasses handle messages here, and only ever with a target that is still alive.
     */
    protected abstract void dispatchMessage(@NonNull T reference, Message msg);
}
