/*
 * Lets a client turn result storage on or off per service mode and service, read and change
 * storage limits, and clear stored results by several keys, all over Android Binder. asInterface
 * gives the client either the service's own Stub or a Proxy that parcels each call under its own
 * transaction code. Stub.onTransact checks the code and interface token, reads the arguments in
 * the order the Proxy wrote them, calls the abstract method the service implements, and writes any
 * int or boolean result back. Both sides must keep the same code for each method and the same
 * order and width of every argument; a long read as an int, for example, misplaces every later
 * value.
 */
package com.v3d.equalcore.aidl.result;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the RESULT_MANAGER action: result storage settings and clearing.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IResultManager extends IInterface {

    /**
     * The array travels with its length first, so an empty array and a null array both survive the
     * trip and arrive as themselves.
     */
    void setEnabled(int serviceModeValue, int[] services) throws RemoteException;

    void clearResults() throws RemoteException;

    boolean isEnabled(int serviceModeValue, int serviceValue) throws RemoteException;

    void clearResultsByKey(int serviceMode, int service) throws RemoteException;

    int getMaxStorageTime() throws RemoteException;

    int getMinStoragePercentage() throws RemoteException;

    int getMinStorageSize() throws RemoteException;

    boolean isEventEnable(int id) throws RemoteException;

    void clearResult(int id) throws RemoteException;

    void setMaxStorageTime(int maxTime) throws RemoteException;

    void setMinStoragePercentage(int percent) throws RemoteException;

    void setMinStorageSize(int size) throws RemoteException;

    /**
     * The argument travels as a 64-bit long, so it is read with readLong rather than readInt.
     */
    void clearResultsOlderThan(long millis) throws RemoteException;

    /**
     * Arguments travel as int, int, long in that order.
     */
    void clearResultsSince(int mode, int type, long timestamp) throws RemoteException;

    abstract class Stub extends Binder implements IResultManager {

        /**
         * Written first by every proxy call, checked by enforceInterface, and used as the key for
         * queryLocalInterface, so all three must use the same string.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.result.IResultManager";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, given a binder in the
            // same process, returns this object itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultManager asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives a null manager, so callers must check the result before use.
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IResultManager) {
                return (IResultManager) iin;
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
            // The fourteen methods occupy offsets 0 to 13; for example, FIRST_CALL_TRANSACTION +
            // 14 goes to Binder's default handling without a token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 13) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's first written token is not DESCRIPTOR, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    int arg0 = data.readInt();
                    // Reads the length the Proxy wrote, then that many ints; a length of -1 gives
                    // null, so implementations of setEnabled must accept a null array.
                    int[] arg1 = data.createIntArray();
                    setEnabled(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    clearResults();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    boolean result = isEnabled(arg0, arg1);
                    reply.writeNoException();
                    // A boolean travels as the int 1 or 0, and the Proxy treats any nonzero value
                    // as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    clearResultsByKey(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // The getters in cases 4 to 6 read no arguments, yet the token check above
                    // still runs for them.
                    int result = getMaxStorageTime();
                    reply.writeNoException();
                    // Written after the no-exception header because the Proxy reads that header
                    // first.
                    reply.writeInt(result);
                    return true;
                }
                case 5: {
                    int result = getMinStoragePercentage();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 6: {
                    int result = getMinStorageSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 7: {
                    int arg0 = data.readInt();
                    boolean result = isEventEnable(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    int arg0 = data.readInt();
                    clearResult(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    int arg0 = data.readInt();
                    setMaxStorageTime(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    int arg0 = data.readInt();
                    setMinStoragePercentage(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    int arg0 = data.readInt();
                    setMinStorageSize(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    // Must stay readLong to match the Proxy's writeLong; a readInt here would take
                    // only part of the value.
                    long arg0 = data.readLong();
                    clearResultsOlderThan(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // Read in the order int, int, long that the Proxy wrote them.
                    long arg2 = data.readLong();
                    clearResultsSince(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResultManager {
            /**
             * Binder of the service; every method below sends a transaction through it.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing this Proxy on hands over the service's
                // binder itself.
                return remote;
            }

            @Override
            public void setEnabled(int serviceModeValue, int[] services) throws RemoteException {
                // Both parcels come from a shared pool and are returned to it in the finally
                // block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub checks it before reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceModeValue);
                    // Writes the length and then each element, so {3, 5} becomes 2, 3, 5, while a
                    // null array is written as the length -1 alone.
                    data.writeIntArray(services);
                    // Flags 0 makes the call synchronous: the caller waits for the Stub's reply,
                    // and a dead service process surfaces as a RemoteException.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows any exception the service wrote instead of the no-exception header.
                    reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so pooled parcels are
                    // always returned; neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearResults() throws RemoteException {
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
            public boolean isEnabled(int serviceModeValue, int serviceValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceModeValue);
                    data.writeInt(serviceValue);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Decodes the 1 or 0 that case 2 of onTransact wrote.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearResultsByKey(int serviceMode, int service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceMode);
                    data.writeInt(service);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxStorageTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // Reads the int that case 4 wrote after the no-exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMinStoragePercentage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMinStorageSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEventEnable(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    // Decodes the 1 or 0 that case 7 of onTransact wrote.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearResult(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMaxStorageTime(int maxTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The value is passed through as it stands; this side applies no range check
                    // to it.
                    data.writeInt(maxTime);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMinStoragePercentage(int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(percent);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMinStorageSize(int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(size);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearResultsOlderThan(long millis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long, which case 12 of onTransact reads with readLong.
                    data.writeLong(millis);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearResultsSince(int mode, int type, long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeInt(type);
                    // The long goes last, after both ints, matching the read order of case 13.
                    data.writeLong(timestamp);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs even when the call fails, so pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
