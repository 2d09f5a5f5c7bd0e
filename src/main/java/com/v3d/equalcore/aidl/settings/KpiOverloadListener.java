/*
 * Defines a one-call Binder callback, overloadKpi(kpiName, value) returning a string, of the type
 * passed as the listener of AgentSettingsManager.overloadKpi. The implementing side extends Stub.
 * The other end gets a Proxy from asInterface, and each call on it is a blocking transaction whose
 * reply carries the returned string.
 */
package com.v3d.equalcore.aidl.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that gives the value an application overloads a KPI with.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface KpiOverloadListener extends IInterface {

    /**
     * The sole call, index 0. Both arguments and the result may be null, since Parcel strings
     * carry null.
     */
    String overloadKpi(String kpiName, String value) throws RemoteException;

    abstract class Stub extends Binder implements KpiOverloadListener {

        /**
         * Must be the same string on both ends, or enforceInterface rejects every call.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.settings.KpiOverloadListener";

        public Stub() {
            // This registration is what lets asInterface return the object directly within its own
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static KpiOverloadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof KpiOverloadListener) {
                return (KpiOverloadListener) iin;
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
            // Only one call exists, so the upper bound is FIRST_CALL_TRANSACTION itself. Any
            // higher code goes to default handling without a token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    String arg0 = data.readString();
                    // The name comes first, then the value, matching the Proxy's write order.
                    String arg1 = data.readString();
                    String result = overloadKpi(arg0, arg1);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements KpiOverloadListener {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String overloadKpi(String kpiName, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeString(value);
                    // Flags 0 requests a reply, so the caller blocks until the listener's side
                    // answers.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                    // Returns whatever the implementation wrote, null included.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
