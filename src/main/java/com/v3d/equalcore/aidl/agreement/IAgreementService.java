/*
 * Exposes the licence and privacy agreement versions of a service to other processes through
 * Binder. A client gets an implementation from Stub.asInterface and calls one of six methods.
 * Proxy writes the token and an int argument, transacts synchronously and reads an int result, and
 * Stub.onTransact decodes the same layout and calls the subclass. Booleans have no type of their
 * own on the wire and travel as int 1 or 0. Every call blocks the caller until the service
 * replies.
 */
package com.v3d.equalcore.aidl.agreement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the AGREEMENT_MANAGER action: licence and privacy agreement versions.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IAgreementService extends IInterface {

    /**
     * Returns whatever int the service reports; the Proxy reads it straight from the reply after
     * the header.
     */
    int getLicenseVersion() throws RemoteException;

    int getPrivacyVersion() throws RemoteException;

    /**
     * The request carries aNewVersion as an int; the answer is read back as true for any non-zero
     * int.
     */
    boolean hasLicenseUpdate(int aNewVersion) throws RemoteException;

    boolean hasPrivacyUpdate(int aNewVersion) throws RemoteException;

    /**
     * The int argument is passed through unchanged, and the reply carries no value.
     */
    void updateLicenseVersion(int anOldVersionAllowed) throws RemoteException;

    void updatePrivacyVersion(int forceUpdateOldVersionAllowed) throws RemoteException;

    abstract class Stub extends Binder implements IAgreementService {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.agreement.IAgreementService";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface find this object within its own
            // process and call it without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgreementService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IAgreementService) {
                return (IAgreementService) iin;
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
            // Six methods map to offsets 0 to 5. With FIRST_CALL_TRANSACTION at 1 those are codes
            // 1 to 6, so code 7 goes to Binder's default handling. Adding a method means raising
            // this bound and adding a case.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's leading token is not DESCRIPTOR, before
            // any int is consumed.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    int result = getLicenseVersion();
                    // Header before value: the Proxy reads the exception header first and the int
                    // second, so swapping these lines corrupts the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 1: {
                    int result = getPrivacyVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    int arg0 = data.readInt();
                    boolean result = hasLicenseUpdate(arg0);
                    reply.writeNoException();
                    // Example: hasLicenseUpdate returns true, so 1 is written and the Proxy reads
                    // 1 != 0 as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    int arg0 = data.readInt();
                    boolean result = hasPrivacyUpdate(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    // Reads the argument from the slot where the Proxy wrote it, right after the
                    // token.
                    int arg0 = data.readInt();
                    updateLicenseVersion(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    int arg0 = data.readInt();
                    updatePrivacyVersion(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAgreementService {
            /**
             * The service's binder; every call transacts on it, and asBinder returns it.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getLicenseVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 0 must match case 0 in onTransact; a mismatched offset silently calls
                    // a different method.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                    // Read inside try, so it happens before finally recycles the reply.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPrivacyVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasLicenseUpdate(int aNewVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(aNewVersion);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Any non-zero int reads as true, mirroring the 1 or 0 written by the Stub.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasPrivacyUpdate(int aNewVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(aNewVersion);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateLicenseVersion(int anOldVersionAllowed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(anOldVersionAllowed);
                    // Blocks until updateLicenseVersion has run remotely; readException then
                    // rethrows anything the service reported.
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updatePrivacyVersion(int forceUpdateOldVersionAllowed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a plain int after the token; case 5 reads it back with readInt.
                    data.writeInt(forceUpdateOldVersionAllowed);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling returns both parcels to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
