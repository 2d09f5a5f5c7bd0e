/*
 * Defines the Binder contract for a set of user preference switches and a billing period. A Stub
 * dispatches eighteen transaction codes to an implementation, and a Proxy marshals the same calls
 * from a client. Getters take indexes 0 to 8 and setters 9 to 17, and every setter returns a
 * boolean from the implementation. The billing period is the only object argument and crosses as a
 * tagged value through writeValue and readValue, while flags cross as ints. Each Proxy method and
 * its switch case must write and read fields in the same order under the same code.
 */
package com.v3d.equalcore.aidl.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.user.EQBillingPeriod;

/**
 * Binder interface of the USER_PREFERENCES_MANAGER action: the user's preferences kept by the core.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface SettingsStub extends IInterface {

    /**
     * Index 0. The result may be null, since writeValue and readValue carry null.
     */
    EQBillingPeriod getBillingPeriod() throws RemoteException;

    /**
     * Index 1. The two-int overload is index 2, because overloads are told apart on the wire only
     * by code.
     */
    boolean isLocationEnabled() throws RemoteException;

    /**
     * serviceMode is written before service and read in that order. Both are ints, so swapping
     * them at a call site cannot be detected on the other side.
     */
    boolean isLocationEnabled(int serviceMode, int service) throws RemoteException;

    /**
     * Indexes 3 to 8 each send only the interface token and return one flag.
     */
    boolean isMessagesEnabled() throws RemoteException;

    boolean isReportDataEnabled() throws RemoteException;

    boolean isReportDataEnabledInRoaming() throws RemoteException;

    boolean isSurveyEnabled() throws RemoteException;

    boolean isTestsSynchronizationEnabled() throws RemoteException;

    boolean isWiFiModeEnabled() throws RemoteException;

    /**
     * Index 9. The Stub rebuilds the period with its own class loader.
     */
    boolean setBillingPeriod(EQBillingPeriod period) throws RemoteException;

    /**
     * Index 10. The form with service arguments is index 11.
     */
    boolean setLocationEnabled(boolean enable) throws RemoteException;

    /**
     * The values go out in parameter order: two ints, then the flag as 1 or 0.
     */
    boolean setLocationEnabled(int serviceMode, int service, boolean enable) throws RemoteException;

    /**
     * Indexes 12 to 17 each send one flag as an int and return the implementation's boolean.
     */
    boolean setMessageEnable(boolean enable) throws RemoteException;

    boolean setReportDataEnabled(boolean enable) throws RemoteException;

    boolean setReportDataEnabledInRoaming(boolean enable) throws RemoteException;

    boolean setSurveyEnabled(boolean enable) throws RemoteException;

    boolean setTestsSynchronizationEnabled(boolean enable) throws RemoteException;

    /**
     * Index 17, the highest. The range check in onTransact must be raised if a call is added after
     * it.
     */
    boolean setWiFiModeEnabled(boolean enable) throws RemoteException;

    /**
     * Base for the implementing side. Subclasses supply the eighteen methods and hand this Binder
     * out; callers get the object itself in the same process and a Proxy otherwise.
     */
    abstract class Stub extends Binder implements SettingsStub {

        /**
         * Interface token checked on every call; both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.settings.SettingsStub";

        public Stub() {
            // This registration is what queryLocalInterface finds, letting same-process callers
            // use the object directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static SettingsStub asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives a null interface instead of a Proxy wrapping nothing.
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof SettingsStub) {
                return (SettingsStub) iin;
            }
            // Other binders are wrapped, so each call goes through transact.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub serves as its own binder when passed in a transaction.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before enforceInterface because it carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // FIRST_CALL_TRANSACTION is 1, so only codes 1 through 18 reach the switch. Others
            // fall back to Binder's default handling before any token is read.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 17) {
                return super.onTransact(code, data, reply, flags);
            }
            // A caller whose leading token is not DESCRIPTOR gets a SecurityException, and no
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Code 10, for example, becomes index 9 and reads a billing period for
            // setBillingPeriod.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    EQBillingPeriod result = getBillingPeriod();
                    reply.writeNoException();
                    // writeValue records the value's type ahead of its data so that readValue in
                    // the Proxy can rebuild it. A null result is written as a null tag.
                    reply.writeValue(result);
                    return true;
                }
                case 1: {
                    boolean result = isLocationEnabled();
                    reply.writeNoException();
                    // Booleans go back as 1 or 0, and the Proxy treats any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    // serviceMode comes first, then service, as the Proxy writes them.
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    boolean result = isLocationEnabled(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    boolean result = isMessagesEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    boolean result = isReportDataEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    boolean result = isReportDataEnabledInRoaming();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    boolean result = isSurveyEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    boolean result = isTestsSynchronizationEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    boolean result = isWiFiModeEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    // readValue needs a class loader to resolve the value's class. The cast throws
                    // ClassCastException if the client sent an object of another type, and a null
                    // value passes through as null.
                    EQBillingPeriod arg0 = (EQBillingPeriod) data.readValue(getClass().getClassLoader());
                    boolean result = setBillingPeriod(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 10: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setLocationEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // The flag comes third, after the two ints, matching the Proxy's write order.
                    boolean arg2 = data.readInt() != 0;
                    boolean result = setLocationEnabled(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 12: {
                    // Any non-zero int means enable.
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setMessageEnable(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 13: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setReportDataEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 14: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setReportDataEnabledInRoaming(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 15: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setSurveyEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 16: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setTestsSynchronizationEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 17: {
                    boolean arg0 = data.readInt() != 0;
                    boolean result = setWiFiModeEnabled(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Unreachable while the cases cover the range check exactly, but stray codes still
                // get default handling if the two drift apart.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: each method is one blocking transaction that marshals its arguments in the
         * order its switch case reads them.
         */
        private static class Proxy implements SettingsStub {
            /**
             * Binder of the implementing object; fixed at construction.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so a proxy handed on to another process carries the
                // original reference.
                return remote;
            }

            @Override
            public EQBillingPeriod getBillingPeriod() throws RemoteException {
                // Pooled parcels, returned to the pool in the finally block even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 means a two-way call: the thread blocks until reply is filled.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception reported by the implementation before any value is
                    // read.
                    reply.readException();
                    // Uses the Proxy's class loader to rebuild the period; null comes back as
                    // null.
                    return (EQBillingPeriod) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocationEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and index 1 selects the no-argument
                    // isLocationEnabled.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    // Reads the 1 or 0 the Stub wrote.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocationEnabled(int serviceMode, int service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceMode);
                    data.writeInt(service);
                    // Index 2 selects the overload that reads two ints. Sending this under index 1
                    // would run the other method and leave the ints unread.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isMessagesEnabled() throws RemoteException {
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
            public boolean isReportDataEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReportDataEnabledInRoaming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSurveyEnabled() throws RemoteException {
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
            public boolean isTestsSynchronizationEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isWiFiModeEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setBillingPeriod(EQBillingPeriod period) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a tagged value, which the Stub reads with readValue and casts
                    // back.
                    data.writeValue(period);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setLocationEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0.
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setLocationEnabled(int serviceMode, int service, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceMode);
                    data.writeInt(service);
                    // The flag goes last, after serviceMode and service, as case 11 reads it.
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setMessageEnable(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    // Index 12 maps to setMessageEnable in the switch, and each setter's index
                    // must match its case.
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setReportDataEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    // Index 13 must stay paired with case 13, which calls setReportDataEnabled.
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setReportDataEnabledInRoaming(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setSurveyEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    // Index 15 reaches setSurveyEnabled; shifting any index reroutes the flag to a
                    // different preference.
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setTestsSynchronizationEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setWiFiModeEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    // data is recycled after reply, so both are released on every path.
                    data.recycle();
                }
            }
        }
    }
}
