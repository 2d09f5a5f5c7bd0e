/*
 * Carries a single notification without arguments, onPermissionsChanged, from a client to the
 * service over Binder: asInterface returns the local Stub or a Proxy, and the Proxy's transaction
 * under code FIRST_CALL_TRANSACTION is turned by Stub.onTransact into a call on the
 * implementation.
 */
package com.v3d.equalcore.aidl.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the PERMISSION_MANAGER action: tells the core that the granted permissions changed.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IPermissionManager extends IInterface {

    void onPermissionsChanged() throws RemoteException;

    abstract class Stub extends Binder implements IPermissionManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.permission.IPermissionManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IPermissionManager) {
                return (IPermissionManager) iin;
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
            // Only offset 0 exists; every other code goes to Binder's default handling without a
            // token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is still checked even though the call reads no arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    onPermissionsChanged();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPermissionManager {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPermissionsChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call with flags 0: the caller waits until the service's
                    // onPermissionsChanged returns, so slow work there delays the caller.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Even with no return value, this rethrows any exception the service wrote
                    // into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
