/*
 * Builds a RemoteException carrying the given message and holds no other state or behavior.
 */
package com.v3d.equalcore.inpc.server;

import android.os.RemoteException;

/**
 * Turns a manager's error message into the exception a binder call throws to its client.
 */
public final class ExceptionFactory {

    private ExceptionFactory() {
    }

    public static RemoteException create(String message) {
        return new RemoteException(message);
    }
}
