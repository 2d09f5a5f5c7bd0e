/*
 * Exposes logging controls across processes: clearing the logs, reading their size, level and
 * enabled state, turning off protection, and starting an upload of the spooled data or of the logs
 * with a callback object that reports back. A remote caller wraps the service binder with
 * asInterface and calls the Proxy. The Proxy writes the interface token and any callback binder,
 * sends a transaction numbered by method, then reads the exception status followed by the result.
 * On the service side, onTransact checks the code range and the token, rebuilds any callback with
 * that callback's own asInterface, calls the implementation, and writes the status and then the
 * result in the same order.
 */
package com.v3d.equalcore.aidl.debug;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the DEBUG_MANAGER action: logs, and sending the spooled data and the logs.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IDebugManager extends IInterface {

    /**
     * Code FIRST_CALL_TRANSACTION + 0; the callback crosses as a binder, so the service can call
     * it back in the caller's process.
     */
    void sendDataSpooler(ISendLogsCallback callback) throws RemoteException;

    void clearLogs() throws RemoteException;

    void deactivateProtection() throws RemoteException;

    /**
     * Code + 3; the long is written after the exception status and is read in that same order.
     */
    long getLogSize() throws RemoteException;

    int getLogsLevel() throws RemoteException;

    /**
     * Code + 5; the boolean travels as an int, with 1 written for true, and any non-zero int reads
     * back as true.
     */
    boolean isLogEnabled() throws RemoteException;

    /**
     * Code + 6, the last slot; the callback is passed the same way as in sendDataSpooler, but its
     * type is IDebugLoggerCallback.
     */
    void sendLogs(IDebugLoggerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDebugManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.debug.IDebugManager";

        /**
         * Registers this object under the descriptor so that a same-process asInterface returns it
         * directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDebugManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IDebugManager) {
                return (IDebugManager) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 6 are handled here, so
            // + 7 falls through to Binder; adding a method means raising this bound and adding a
            // case that uses the same number as the proxy.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException on a token mismatch, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // A null binder from the proxy becomes a null callback, because asInterface
                    // returns null for it; a binder from another process becomes a Proxy whose
                    // calls go back to the sender.
                    ISendLogsCallback arg0 = ISendLogsCallback.Stub.asInterface(data.readStrongBinder());
                    sendDataSpooler(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    clearLogs();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    deactivateProtection();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    long result = getLogSize();
                    // The status must come before the value, because the proxy calls readException
                    // before readLong; swapping the two would misread the reply.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 4: {
                    int result = getLogsLevel();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 5: {
                    boolean result = isLogEnabled();
                    reply.writeNoException();
                    // For example, true is written as 1 and false as 0, matching the proxy's
                    // readInt() != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    IDebugLoggerCallback arg0 = IDebugLoggerCallback.Stub.asInterface(data.readStrongBinder());
                    sendLogs(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDebugManager {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendDataSpooler(ISendLogsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here, and the
                    // service then receives null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearLogs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deactivateProtection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getLogSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    // Rethrows a remote failure first, so no long is read from a reply that holds
                    // only an exception.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLogsLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // Reads the int the service wrote after the status, in the order that
                    // onTransact case 4 writes them.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLogEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // For example, a reply int of 1 gives true and 0 gives false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendLogs(IDebugLoggerCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 waits for the service's sendLogs to return; the upload outcome
                    // arrives separately, through the callback's own transactions.
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    // The parcels are given back to the pool even if transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
