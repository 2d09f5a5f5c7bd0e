/*
 * Lets a client in another process register and unregister listeners for eight kinds of data, and
 * ask the serving process to clear each kind, all over one Binder. Stub.asInterface gives a caller
 * either the local stub or a Proxy. Each Proxy method writes the descriptor token and at most one
 * argument, a long or a listener binder, then sends the code of its position and waits.
 * Stub.onTransact checks the token, decodes the argument and calls the abstract method. It then
 * writes an exception header, followed by 1 or 0 for the clear methods that return a boolean. Both
 * processes must agree on the method order and the descriptor string.
 */
package com.v3d.equalcore.aidl.userdata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the USER_INTERFACE_DATA_MANAGER action: listeners of the user interface data and clearing it.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface UserDataService extends IInterface {

    /**
     * Stub and Proxy hard-code each method's index from its place in this list; moving, adding or
     * removing a declaration shifts the codes, so both processes must be built from the same list.
     * The boolean result travels as an int.
     */
    boolean clearApplicationStatisticsData(long time) throws RemoteException;

    /**
     * A null listener is sent as a null binder rather than rejected on the calling side.
     */
    void registerApplicationStatisticsListener(OnNewDataListener listener) throws RemoteException;

    void registerBatteryListener(OnNewDataListener listener) throws RemoteException;

    void registerCellularNetworkListener(OnNewDataListener listener) throws RemoteException;

    void registerCoverageListener(OnNewDataListener listener) throws RemoteException;

    void registerDataPerformanceListener(OnNewDataListener listener) throws RemoteException;

    void registerHandsFreeListener(OnNewDataListener listener) throws RemoteException;

    void registerVoiceListener(OnNewDataListener listener) throws RemoteException;

    void registerTechnologyListener(OnNewDataListener listener) throws RemoteException;

    boolean clearBatteryData(long time) throws RemoteException;

    boolean clearCellularNetworkData(long time) throws RemoteException;

    boolean clearCoverageData(long time) throws RemoteException;

    /**
     * The only call with neither argument nor result: the request holds just the token, and the
     * reply holds just the exception header.
     */
    void clearDataFromCubes() throws RemoteException;

    boolean clearDataPerformanceData(long time) throws RemoteException;

    boolean clearHandsFreeData(long time) throws RemoteException;

    boolean clearTechnologyData(long time) throws RemoteException;

    boolean clearVoiceData(long time) throws RemoteException;

    void unregisterApplicationStatisticsListener(OnNewDataListener listener) throws RemoteException;

    void unregisterBatteryListener(OnNewDataListener listener) throws RemoteException;

    void unregisterCellularNetworkListener(OnNewDataListener listener) throws RemoteException;

    void unregisterCoverageListener(OnNewDataListener listener) throws RemoteException;

    void unregisterDataPerformanceListener(OnNewDataListener listener) throws RemoteException;

    void unregisterHandsFreeListener(OnNewDataListener listener) throws RemoteException;

    void unregisterTechnologyListener(OnNewDataListener listener) throws RemoteException;

    void unregisterVoiceListener(OnNewDataListener listener) throws RemoteException;

    abstract class Stub extends Binder implements UserDataService {

        /**
         * Written first into every request and compared by enforceInterface on arrival, so it must
         * match the peer's string exactly; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.userdata.UserDataService";

        public Stub() {
            // Attaching under the descriptor is what lets asInterface find this stub in its own
            // process and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static UserDataService asInterface(IBinder binder) {
            // Null in gives null out, so callers must check the result before calling through it.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof UserDataService) {
                return (UserDataService) iin;
            }
            // The Proxy does not check the descriptor here; a mismatch shows only when the remote
            // enforceInterface rejects the first call.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it to another process sends this object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor, as getInterfaceDescriptor does; that
            // request carries no token, so it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Valid codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 24, one per
            // declared method. With FIRST_CALL_TRANSACTION equal to 1 that is 1 to 25. Codes 0 and
            // 26 fall through to Binder's own handling, which covers system requests such as dump.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 24) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads and checks the token the Proxy wrote first. A request written under another
            // descriptor throws SecurityException here, before any argument is read or any method
            // runs.
            data.enforceInterface(DESCRIPTOR);
            // Subtracting the base turns the code back into the declaration index; for example,
            // code 10 becomes 9, which is clearBatteryData.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // The long sits right after the token, where the Proxy wrote it; reading any
                    // other type here would misalign everything after it.
                    long arg0 = data.readLong();
                    boolean result = clearApplicationStatisticsData(arg0);
                    reply.writeNoException();
                    // writeNoException must come first, because the Proxy calls readException
                    // before readInt; true is sent as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 1: {
                    // readStrongBinder yields the binder the client's listener returned from
                    // asBinder, or null if the Proxy wrote null. asInterface wraps it so the
                    // implementation can call that listener.
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerApplicationStatisticsListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // Code 3 arrives here as index 2; the request layout is the same as case 1:
                    // token, then one strong binder.
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerBatteryListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerCellularNetworkListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerCoverageListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    // Index 5, code 6: the data performance listener, decoded the same way as the
                    // other register cases.
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerDataPerformanceListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerHandsFreeListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerVoiceListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    registerTechnologyListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    // Code 10 lands here as index 9. The long is handed over unchanged, and its
                    // meaning is left to the implementation.
                    long arg0 = data.readLong();
                    boolean result = clearBatteryData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 10: {
                    long arg0 = data.readLong();
                    boolean result = clearCellularNetworkData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    long arg0 = data.readLong();
                    boolean result = clearCoverageData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 12: {
                    // Reads nothing after the token, matching the Proxy, which writes only the
                    // token for this call.
                    clearDataFromCubes();
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    long arg0 = data.readLong();
                    // Index 13 comes from code 14; the reply is again the header followed by the 0
                    // or 1 int.
                    boolean result = clearDataPerformanceData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 14: {
                    long arg0 = data.readLong();
                    boolean result = clearHandsFreeData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 15: {
                    long arg0 = data.readLong();
                    boolean result = clearTechnologyData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 16: {
                    long arg0 = data.readLong();
                    boolean result = clearVoiceData(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 17: {
                    // The binder read here is the one the listener returns from asBinder, the same
                    // one sent at registration. Binder gives the same object in this process each
                    // time the same binder arrives, so comparing binders pairs this call with its
                    // register call. Comparing the wrapper objects does not.
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterApplicationStatisticsListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterBatteryListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterCellularNetworkListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterCoverageListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterDataPerformanceListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterHandsFreeListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterTechnologyListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    // Index 24, the highest the range check admits, sent as code 25.
                    OnNewDataListener arg0 = OnNewDataListener.Stub.asInterface(data.readStrongBinder());
                    unregisterVoiceListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Not reached by codes that passed the range check, since every index from 0
                    // to 24 has a case.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UserDataService {
            /**
             * The binder of the serving object; every call transacts on it, and no method here
             * releases it.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so handing this interface to a
                // third process forwards the original service.
                return remote;
            }

            @Override
            public boolean clearApplicationStatisticsData(long time) throws RemoteException {
                // Parcels come from a shared pool and go back to it in the finally block; they
                // must not be used after the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    // Code 1 + 0 = 1 reaches case 0 of the stub. Flags 0 make this a two-way call,
                    // so the calling thread waits until the serving process replies.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception the serving side recorded in place of
                    // writeNoException, so a failing implementation shows up here as an exception,
                    // not as a false result.
                    reply.readException();
                    // Reads the int written after the header: 0 gives false, and any other value,
                    // normally 1, gives true.
                    return reply.readInt() != 0;
                } finally {
                    // Runs even when transact throws, for instance because the other process died,
                    // so both parcels go back to the pool on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerApplicationStatisticsListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For a null listener a null binder is written and the call still goes out;
                    // otherwise the listener's own binder is sent so the serving process can call
                    // it back.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 1 + 1 = 2 is decoded by the stub as index 1,
                    // registerApplicationStatisticsListener.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerBatteryListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 3 selects index 2 in the stub, which reads one strong binder, as
                    // written just above.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCellularNetworkListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCoverageListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 5 maps to index 4, the coverage listener.
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerDataPerformanceListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerHandsFreeListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 7 maps to index 6, the hands-free listener.
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerVoiceListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Index 7 is sent as code 8, although the voice listener is declared before
                    // the technology listener in the unregister group below. The two groups follow
                    // their own declaration orders.
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerTechnologyListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearBatteryData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The long is written right after the token, the position from which case 9
                    // reads it.
                    data.writeLong(time);
                    // Code 1 + 9 = 10 reaches case 9.
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearCellularNetworkData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    // Code 11 maps to index 10, the cellular network clear.
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearCoverageData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    // Code 12 maps to index 11, the coverage clear.
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearDataFromCubes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 13 (1 + 12), with only the token in the request; the stub's case 12
                    // reads nothing further.
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    // Even without a result, the reply still carries the exception header, so
                    // failures on the serving side surface here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearDataPerformanceData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    // Index 13 gives code 14, since clearDataFromCubes took index 12 between the
                    // coverage and data performance clears.
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearHandsFreeData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    // A reply of 0 gives false; the serving side writes 1 for true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearTechnologyData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearVoiceData(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(time);
                    // Code 17, the highest of the clear calls; the unregister calls follow from
                    // index 17.
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterApplicationStatisticsListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder the listener sent when it registered, which is how the
                    // serving side can tell which registration to remove.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 1 + 17 = 18 selects index 17 in the stub.
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterBatteryListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 19 maps to index 18, the battery listener.
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCellularNetworkListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCoverageListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 21 maps to index 20, the coverage listener.
                    remote.transact(FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterDataPerformanceListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterHandsFreeListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 23 maps to index 22, the hands-free listener.
                    remote.transact(FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterTechnologyListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Index 23, the technology listener, is sent as code 24, one before voice,
                    // matching the declaration order of this group.
                    remote.transact(FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterVoiceListener(OnNewDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The last index, 24, gives code 25, the top of the range the stub accepts. A
                    // method appended after it would need a new case and a raised bound in
                    // onTransact.
                    remote.transact(FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
