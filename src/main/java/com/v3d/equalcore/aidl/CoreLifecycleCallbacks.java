/*
 * Defines the reverse channel for lifecycle events, with both its ends. An object of this type
 * arrives as an argument of CoreApi's registerCallback calls, where asInterface wraps its binder.
 * The Stub, implemented by the receiving side, decodes transactions numbered 0 to 4 and dispatches
 * them. The Proxy encodes each call and blocks the calling thread until the reply arrives. Only
 * onStopped carries an argument, an int reason passed through unchanged.
 */
package com.v3d.equalcore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the core reports its lifecycle to a client.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface CoreLifecycleCallbacks extends IInterface {

    /**
     * Transactions 0 to 3 carry no arguments and return only the exception status.
     */
    void onInitialized() throws RemoteException;

    void onReleased() throws RemoteException;

    void onStarted() throws RemoteException;

    void onStartedSafeMode() throws RemoteException;

    /**
     * Transaction 4: after the token, the reason int is the only value in the request.
     */
    void onStopped(int reason) throws RemoteException;

    /**
     * Implemented on the receiving side; its methods run on a binder thread when the call comes
     * from another process.
     */
    abstract class Stub extends Binder implements CoreLifecycleCallbacks {

        /**
         * This differs from CoreApi's descriptor, so a request carrying one interface's token
         * fails enforceInterface on the other.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.CoreLifecycleCallbacks";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // can find it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, which is how a null callback given to CoreApi arrives;
         * otherwise it returns the local object or a new Proxy.
         */
        public static CoreLifecycleCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof CoreLifecycleCallbacks) {
                return (CoreLifecycleCallbacks) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers a query about which interface this binder implements, without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // FIRST_CALL_TRANSACTION + 4 is the highest code handled; any code outside the range
            // goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException on a foreign token before any dispatch.
            data.enforceInterface(DESCRIPTOR);
            // The offset picks the method in declaration order; for example, offset 3 calls
            // onStartedSafeMode.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    onInitialized();
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    onReleased();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onStarted();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onStartedSafeMode();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // The reason is read exactly as the Proxy wrote it, with no range check.
                    int arg0 = data.readInt();
                    onStopped(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The calling side for a binder in another process; it holds only that binder.
         */
        private static class Proxy implements CoreLifecycleCallbacks {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInitialized() throws RemoteException {
                // Both parcels come from Android's pool and are returned in the finally block,
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, because the Stub's enforceInterface reads the token before
                    // anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so a slow handler on the other side
                    // delays the caller.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception reported by the Stub side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReleased() throws RemoteException {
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
            public void onStarted() throws RemoteException {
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
            public void onStartedSafeMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopped(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, where the Stub's readInt expects it.
                    data.writeInt(reason);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
