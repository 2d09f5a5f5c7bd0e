/*
 * Defines the cross-process contract for controlling the core, with both ends of it. Stub is the
 * receiving side: it decodes each incoming transaction and calls the matching method. Proxy is the
 * calling side: it packs the arguments into a Parcel and sends them through the remote binder.
 * asInterface chooses between the local object and a Proxy. Both sides must agree on the
 * descriptor, the transaction numbers, and the order in which each call's arguments and results
 * are written and read. Callback arguments travel as binders and are turned back into
 * CoreLifecycleCallbacks or DqaIdCallback objects on arrival.
 */
package com.v3d.equalcore.aidl;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the CORE_API action: the core's lifecycle and the DQA id registration.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface CoreApi extends IInterface {

    /**
     * Transaction 0 sends only the callback's binder; a null callback arrives as null.
     */
    void registerCallback(CoreLifecycleCallbacks callback) throws RemoteException;

    /**
     * Transaction 1 sends the callback binder, then the notification through writeValue, which can
     * also carry null.
     */
    void registerCallbackWithNotification(CoreLifecycleCallbacks callback, Notification notification) throws RemoteException;

    /**
     * Transaction 2 takes no arguments; the boolean comes back as an int.
     */
    boolean isActive() throws RemoteException;

    /**
     * Transaction 3 encodes its result the same way as isActive.
     */
    boolean stop() throws RemoteException;

    /**
     * Transaction 4 takes no arguments and returns only the exception status.
     */
    void release() throws RemoteException;

    /**
     * Transaction 5 passes the int result through unchanged.
     */
    int getStatus() throws RemoteException;

    /**
     * Transaction 6 writes the application string before the callback binder.
     */
    void registerListener(String application, DqaIdCallback callback) throws RemoteException;

    /**
     * The receiving side: a subclass supplies the seven methods, which run on a binder thread when
     * the call comes from another process.
     */
    abstract class Stub extends Binder implements CoreApi {

        /**
         * Every request carries this text and every receipt checks it, so both ends must hold the
         * same text.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.CoreApi";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // can find it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object in-process; otherwise it builds a
         * new Proxy on every call.
         */
        public static CoreApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof CoreApi) {
                return (CoreApi) iin;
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
            // Codes outside the seven calls go to Binder's default handling; for example,
            // FIRST_CALL_TRANSACTION + 7 is not handled here.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's token is not this descriptor, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Subtracting FIRST_CALL_TRANSACTION gives the call's position; for example,
            // FIRST_CALL_TRANSACTION + 5 selects getStatus.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // A null binder reaches registerCallback as a null callback.
                    CoreLifecycleCallbacks arg0 = CoreLifecycleCallbacks.Stub.asInterface(data.readStrongBinder());
                    registerCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    CoreLifecycleCallbacks arg0 = CoreLifecycleCallbacks.Stub.asInterface(data.readStrongBinder());
                    // Uses the class loader of this Stub's class to rebuild the Notification; a
                    // null written by the Proxy comes back as null.
                    Notification arg1 = (Notification) data.readValue(getClass().getClassLoader());
                    registerCallbackWithNotification(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    boolean result = isActive();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException first and only then reads the int.
                    reply.writeNoException();
                    // true is written as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    boolean result = stop();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    release();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    int result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 6: {
                    // Read in the order the Proxy writes them: the string first, then the binder.
                    String arg0 = data.readString();
                    DqaIdCallback arg1 = DqaIdCallback.Stub.asInterface(data.readStrongBinder());
                    registerListener(arg0, arg1);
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
        private static class Proxy implements CoreApi {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Passing a Proxy onward hands over the same remote binder.
                return remote;
            }

            @Override
            public void registerCallback(CoreLifecycleCallbacks callback) throws RemoteException {
                // Both parcels come from Android's pool and are returned in the finally block,
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, because the Stub's enforceInterface reads the token before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder rather than skipped, which keeps
                    // the parcel layout fixed.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous: it blocks until the Stub has written the
                    // reply.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception reported by the Stub side; otherwise it moves past the
                    // no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallbackWithNotification(CoreLifecycleCallbacks callback, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // writeValue tags the value with its type, which readValue on the Stub side
                    // relies on.
                    data.writeValue(notification);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // Read only after readException has consumed the status that precedes the
                    // result.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(String application, DqaIdCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Must mirror the Stub's reads: the string, then the binder.
                    data.writeString(application);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
