/*
 * Binder plumbing for a single call, onNewData, that has no arguments and no result. In the
 * receiving process, Stub unpacks incoming transactions and runs onNewData. In the calling
 * process, Proxy writes the interface token and sends FIRST_CALL_TRANSACTION through the remote
 * binder. Both sides must agree on the descriptor string and the transaction code, or the token
 * check rejects the call or it falls through to Binder's default handling.
 */
package com.v3d.equalcore.aidl.userdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnNewDataListener extends IInterface {


    void onNewData() throws RemoteException;

    abstract class Stub extends Binder implements OnNewDataListener {


        public Stub() {
            attachInterface(this, "com.v3d.equalcore.inpc.aidl.userinterfacedata.IOnNewDataListener");
        }

        /**
         * A null binder gives null. A binder that lives in this process gives back the local Stub,
         * so calls skip parceling. Any other binder is wrapped in a new Proxy.
         */
        public static OnNewDataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.v3d.equalcore.inpc.aidl.userinterfacedata.IOnNewDataListener");
            if (iin != null && iin instanceof OnNewDataListener) {
                return (OnNewDataListener) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Descriptor queries are answered with the interface string. FIRST_CALL_TRANSACTION
            // runs onNewData after the token check. Any other code goes to Binder's default
            // handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.v3d.equalcore.inpc.aidl.userinterfacedata.IOnNewDataListener");
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // A caller that wrote a different interface token gets a SecurityException,
                    // and onNewData never runs.
                    data.enforceInterface("com.v3d.equalcore.inpc.aidl.userinterfacedata.IOnNewDataListener");
                    onNewData();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);

            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements OnNewDataListener {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNewData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.v3d.equalcore.inpc.aidl.userinterfacedata.IOnNewDataListener");
                    // Flags 0 make this a blocking call that waits for the reply parcel to come
                    // back.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // An exception that the remote side wrote into the reply is rethrown here, in
                    // the caller.
                    reply.readException();
                } finally {
                    // Both parcels are taken from the pool and handed back in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
