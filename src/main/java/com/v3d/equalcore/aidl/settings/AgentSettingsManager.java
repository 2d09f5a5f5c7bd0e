/*
 * Defines a Binder contract for KPI overloads, per-KPI custom data and two agent flags, with a
 * server-side Stub and a client-side Proxy that marshal the same twelve calls. A client turns an
 * IBinder into this interface with Stub.asInterface. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a fixed transaction code and reads the reply.
 * On the other side Stub.onTransact checks the token, reads the arguments back in the same order,
 * runs the implementation and writes the result. Proxy writes and Stub reads must stay in step for
 * every call, or arguments are read as the wrong fields.
 */
package com.v3d.equalcore.aidl.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the AGENT_SETTINGS_MANAGER action: KPI overloads, custom data and agent settings.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface AgentSettingsManager extends IInterface {

    /**
     * Index 0. The listener travels as a binder, so the receiving side gets an object whose calls
     * go back to the caller's process. The boolean result is carried as int 1 or 0.
     */
    boolean overloadKpi(String KpiName, KpiOverloadListener listener, boolean isActivated) throws RemoteException;

    /**
     * Index 1. The int is passed through unchanged; its meaning is left to the implementation.
     */
    boolean removeCustomData(String kpiName, int Action) throws RemoteException;

    /**
     * Index 2. The result may be null, since Parcel strings carry null.
     */
    String getCustomData(String kpiName, int Action) throws RemoteException;

    /**
     * Index 3. The one-argument overload goes out as index 8, because overloads are told apart on
     * the wire only by their code, never by argument types.
     */
    boolean removeOverloadedKpi(String kpiName, int Action) throws RemoteException;

    /**
     * Index 4. The one-argument form is index 7.
     */
    boolean isOverloadedKpi(String kpiName, int Action) throws RemoteException;

    /**
     * Indexes 5 and 6 send only the interface token and read back one flag.
     */
    boolean isHttpEncryptionEnabled() throws RemoteException;

    boolean isLambert2Enabled() throws RemoteException;

    boolean isOverloadedKpi(String kpiName) throws RemoteException;

    boolean removeOverloadedKpi(String kpiName) throws RemoteException;

    /**
     * Index 9, the only void call. Its reply holds just the exception header, yet the caller still
     * blocks until it arrives.
     */
    void setLambert2Enabled(boolean isActivated) throws RemoteException;

    /**
     * Index 10. It has the same layout as index 0 plus a trailing int priority, so the two
     * overloads must keep distinct codes.
     */
    boolean overloadKpi(String KpiName, KpiOverloadListener listener, boolean isActivated, int priority) throws RemoteException;

    /**
     * Index 11 is the highest, and the Stub's range check rejects anything above it. A new call
     * must be added here, in the switch and in the Proxy, and the bound must be raised.
     */
    boolean setCustomData(String kpiName, int command, String value) throws RemoteException;

    /**
     * Base for the implementing side. A subclass supplies the twelve methods and hands this Binder
     * out; a caller in the same process gets the object itself, and any other caller gets a Proxy.
     */
    abstract class Stub extends Binder implements AgentSettingsManager {

        /**
         * Token written first by every Proxy call and checked by enforceInterface. It must be
         * identical on both ends, so changing it breaks every client built against the old value.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.settings.AgentSettingsManager";

        public Stub() {
            // Registering this object for the descriptor is what lets queryLocalInterface in
            // asInterface return it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AgentSettingsManager asInterface(IBinder binder) {
            // A null binder, for example from readStrongBinder of a null reference, yields null
            // rather than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof AgentSettingsManager) {
                return (AgentSettingsManager) iin;
            }
            // Any other binder is wrapped, so each call is marshalled through transact.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it in a transaction sends a reference to this
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check because that request carries
            // no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // FIRST_CALL_TRANSACTION is 1, so only codes 1 through 12 reach the switch. Other
            // codes go to Binder's default handling, which returns false for unknown ones, before
            // any token is read.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 11) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the leading token differs from DESCRIPTOR, so no
            // argument is read from a parcel meant for another interface.
            data.enforceInterface(DESCRIPTOR);
            // The offset is the call index. Code 11, for instance, gives 10 and reaches the
            // four-argument overloadKpi.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    String arg0 = data.readString();
                    // When the client sent no listener, readStrongBinder gives null and
                    // asInterface passes null on. Otherwise the implementation receives an object
                    // whose calls go back to the client.
                    KpiOverloadListener arg1 = KpiOverloadListener.Stub.asInterface(data.readStrongBinder());
                    // Booleans travel as ints, and any non-zero value reads as true.
                    boolean arg2 = data.readInt() != 0;
                    boolean result = overloadKpi(arg0, arg1, arg2);
                    // Writes the no-exception header that the Proxy's readException consumes. It
                    // must come before the result, or the Proxy would read the result as the
                    // header.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 1: {
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean result = removeCustomData(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    String result = getCustomData(arg0, arg1);
                    reply.writeNoException();
                    // A null result is written as a null string and read back as null.
                    reply.writeString(result);
                    return true;
                }
                case 3: {
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean result = removeOverloadedKpi(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean result = isOverloadedKpi(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    boolean result = isHttpEncryptionEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    boolean result = isLambert2Enabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    String arg0 = data.readString();
                    boolean result = isOverloadedKpi(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    String arg0 = data.readString();
                    boolean result = removeOverloadedKpi(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    // Void call: only the header follows, and the Proxy reads nothing after it.
                    boolean arg0 = data.readInt() != 0;
                    setLambert2Enabled(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    String arg0 = data.readString();
                    KpiOverloadListener arg1 = KpiOverloadListener.Stub.asInterface(data.readStrongBinder());
                    boolean arg2 = data.readInt() != 0;
                    // Priority is read last because the Proxy writes it after the activation flag.
                    int arg3 = data.readInt();
                    boolean result = overloadKpi(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    // The layout is a string, an int, then a string, in the order setCustomData in
                    // the Proxy writes them.
                    String arg2 = data.readString();
                    boolean result = setCustomData(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unreachable while the range check matches the cases, but stray codes still get
                // default handling if the two drift apart.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the contract: every method is one blocking two-way transaction on the
         * wrapped binder.
         */
        private static class Proxy implements AgentSettingsManager {
            /**
             * Binder of the implementing object; set once in the constructor.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, not this object, so forwarding the proxy to another
                // process passes on the original reference.
                return remote;
            }

            @Override
            public boolean overloadKpi(String KpiName, KpiOverloadListener listener, boolean isActivated) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, also when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(KpiName);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(isActivated ? 1 : 0);
                    // Flags 0 makes the call two-way: the thread waits until the Stub has filled
                    // reply.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception the implementation reported in the reply. The result
                    // int is read only when no exception was reported.
                    reply.readException();
                    // The Stub wrote 1 or 0, so this restores the boolean.
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels must not be used after recycling; the result has already been
                    // read out by this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeCustomData(String kpiName, int Action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeInt(Action);
                    // Index 1 must match case 1 in onTransact. A mismatched index would run a
                    // different method with misread arguments.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCustomData(String kpiName, int Action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeInt(Action);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Returns null when the implementation returned null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeOverloadedKpi(String kpiName, int Action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeInt(Action);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOverloadedKpi(String kpiName, int Action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeInt(Action);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isHttpEncryptionEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent for this query.
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLambert2Enabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isOverloadedKpi(String kpiName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeOverloadedKpi(String kpiName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLambert2Enabled(boolean isActivated) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isActivated ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    // The reply carries no value, but reading the header still passes a remote
                    // exception on to the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean overloadKpi(String KpiName, KpiOverloadListener listener, boolean isActivated, int priority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(KpiName);
                    // Written before the flag and priority to mirror the read order of case 10.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(isActivated ? 1 : 0);
                    data.writeInt(priority);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setCustomData(String kpiName, int command, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(kpiName);
                    data.writeInt(command);
                    // The value goes after the int command, as case 11 reads it.
                    data.writeString(value);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
