/*
 * Lets a client fetch an EQDevice from a service that may live in another process, over Binder.
 * The client turns the service's IBinder into this interface with Stub.asInterface. In another
 * process the Proxy sends code FIRST_CALL_TRANSACTION carrying only the interface token. The
 * service's Stub subclass answers through getDeviceInformation by writing a no-exception header
 * followed by the device value.
 */
package com.v3d.equalcore.aidl.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.device.EQDevice;

/**
 * Binder interface of the DEVICE_INFORMATION_MANAGER action.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IDeviceInformationManager extends IInterface {

    EQDevice getDeviceInformation() throws RemoteException;

    abstract class Stub extends Binder implements IDeviceInformationManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.device.IDeviceInformationManager";

        public Stub() {
            // Without this registration asInterface would wrap even a same-process stub in a Proxy
            // and parcel every call.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceInformationManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IDeviceInformationManager) {
                return (IDeviceInformationManager) iin;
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
            // Only one code, FIRST_CALL_TRANSACTION itself, belongs to this interface; every other
            // code falls to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    EQDevice result = getDeviceInformation();
                    // The header has to come before the value because the Proxy calls
                    // readException before readValue; swapping them would make each side read the
                    // other's field.
                    reply.writeNoException();
                    // writeValue records a type tag with the value, so a null device also travels
                    // and comes back as null.
                    reply.writeValue(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDeviceInformationManager {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public EQDevice getDeviceInformation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the code alone selects getDeviceInformation
                    // on the service side.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                    // Runs only if readException did not throw, and casts whatever readValue
                    // returns; the class loader of Proxy resolves the EQDevice class.
                    return (EQDevice) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
