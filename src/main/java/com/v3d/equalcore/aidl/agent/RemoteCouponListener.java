/*
 * Carries the outcome of a coupon submission back to the caller over Binder, as either onSuccess
 * or onError. A holder of the listener's binder gets an implementation from Stub.asInterface. Each
 * call is parceled by Proxy, sent synchronously and replayed by Stub.onTransact on the subclass's
 * implementation.
 */
package com.v3d.equalcore.aidl.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Binder callback with the outcome of a coupon submission.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface RemoteCouponListener extends IInterface {

    void onSuccess() throws RemoteException;

    /**
     * The error travels through writeValue, so null is accepted and delivered as null.
     */
    void onError(EQError error) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCouponListener {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.agent.RemoteCouponListener";

        public Stub() {
            // Makes queryLocalInterface on this binder return this object, which asInterface
            // relies on for calls within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCouponListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof RemoteCouponListener) {
                return (RemoteCouponListener) iin;
            }
            // Wraps a binder from another process without checking it; the descriptor is checked
            // only by the receiving Stub, on each call.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any token check and leaves data
            // unread.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only two codes are live: FIRST_CALL_TRANSACTION for onSuccess and the one above it
            // for onError. Every other code goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    onSuccess();
                    // The success header must come first in the reply because Proxy.readException
                    // reads it before anything else.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    EQError arg0 = (EQError) data.readValue(getClass().getClassLoader());
                    onError(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteCouponListener {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the receiver replies; the reply carries only the header.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(EQError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the token, matching the single readValue in Stub case 1.
                    data.writeValue(error);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
