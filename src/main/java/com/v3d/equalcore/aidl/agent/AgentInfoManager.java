/*
 * Exposes agent, licence, configuration, protection, spooler and anonymisation queries over
 * Binder, so another process can read and adjust them. The serving side extends Stub and
 * implements every method. A client passes the IBinder it holds to Stub.asInterface and calls the
 * returned object, which is either that Stub directly or a Proxy. Each Proxy method writes the
 * token and its arguments into a pooled Parcel, blocks on transact with a fixed code, then reads a
 * status header and the result. Stub.onTransact reads the same arguments in the same order and
 * writes the header before the result. Listener arguments travel as binders, so the serving side
 * can call back into the client through them.
 */
package com.v3d.equalcore.aidl.agent;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the AGENT_INFORMATION_MANAGER action: agent, licence and configuration information.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface AgentInfoManager extends IInterface {

    void forceLicenseOnAppCare(RemoteConfigurationListener listener) throws RemoteException;

    boolean activateBatteryProtection() throws RemoteException;

    void updateConfiguration(RemoteConfigurationListener listener) throws RemoteException;

    boolean isServiceActive(int serviceModeId, int serviceId) throws RemoteException;

    boolean isLocationEnabledFromConfiguration(int serviceId, int serviceModeId) throws RemoteException;

    int getAbsoluteMaxSizeDefinedForSpooler() throws RemoteException;

    String getAgentVersion() throws RemoteException;

    int[] getAllFieldsNotAnonymised() throws RemoteException;

    int getBatteryProtectionDisableDelay() throws RemoteException;

    int getBatteryProtectionLevel() throws RemoteException;

    String getClusterId() throws RemoteException;

    int getClusterStatus() throws RemoteException;

    int getConfigurationId() throws RemoteException;

    long getConfigurationTimestamp() throws RemoteException;

    String getDownloadUrlAgent() throws RemoteException;

    String getDqaId() throws RemoteException;

    String getFolder() throws RemoteException;

    int getLicenseStateIdle() throws RemoteException;

    int getMaxDurationDefinedForSpooler() throws RemoteException;

    int getRelativeMaxSizeDefinedForSpooler() throws RemoteException;

    String getSMSCGatewayNumber() throws RemoteException;

    List<Bundle> getScenarioChainedTests() throws RemoteException;

    String getServerURL() throws RemoteException;

    boolean isBatteryProtectionActive() throws RemoteException;

    boolean isBatteryProtectionEnabled() throws RemoteException;

    boolean isIdleDataCollect() throws RemoteException;

    boolean isLicenseActive() throws RemoteException;

    boolean isLocationEnabledFromGlobalConfiguration() throws RemoteException;

    boolean isReportDataEnabledInRoaming() throws RemoteException;

    boolean isRoamingProtectionActive() throws RemoteException;

    boolean isRoamingProtectionEnabled() throws RemoteException;

    boolean isSchedulingProtectionActive() throws RemoteException;

    void setBatteryProtectionDisableDelay(int delay) throws RemoteException;

    void setClusterId(String clusterId) throws RemoteException;

    Bundle getCurrentConditions(int[] conditionsIds) throws RemoteException;

    Bundle getCurrentConditionsForSlot(int requestId, int[] conditionsIds) throws RemoteException;

    void submitCoupon(String couponId, RemoteCouponListener callback) throws RemoteException;

    boolean shouldBeAnonymous(int[] fields) throws RemoteException;

    /**
     * Extended by the serving process, which must implement every declared method. The object this
     * class hands out as its binder is the one whose onTransact receives each Proxy call.
     */
    abstract class Stub extends Binder implements AgentInfoManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.agent.AgentInfoManager";

        public Stub() {
            // Without this registration queryLocalInterface would return null, and even callers in
            // the same process would be given a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AgentInfoManager asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy, so callers have to check the result
            // before using it.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof AgentInfoManager) {
                return (AgentInfoManager) iin;
            }
            // Any other binder is wrapped, so every method call on the result turns into one
            // transact on that binder.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder on a local object returns the very instance
            // that is handed out.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the token check, because that query
            // carries no token; the string returned is the one every Proxy writes as its token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // FIRST_CALL_TRANSACTION is 1, so only codes 1 to 38 reach the switch; code 37, for
            // example, becomes case 36 and calls submitCoupon, while code 39 goes to Binder's
            // default handling, which returns false for codes it does not know. Adding a method
            // means raising this bound and adding a case with the next number.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 37) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token the Proxy wrote first and throws SecurityException
            // if it differs from this descriptor, so a parcel meant for another interface is
            // refused before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads its arguments in the order the matching Proxy method wrote them,
            // calls the implementation, writes an empty status header and then the result;
            // returning true tells the binder the code was handled.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // A null listener from the client arrives as a null binder; what the
                    // implementation then receives is decided by
                    // RemoteConfigurationListener.Stub.asInterface.
                    RemoteConfigurationListener arg0 = RemoteConfigurationListener.Stub.asInterface(data.readStrongBinder());
                    forceLicenseOnAppCare(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    boolean result = activateBatteryProtection();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy turns any
                    // non-zero value into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    RemoteConfigurationListener arg0 = RemoteConfigurationListener.Stub.asInterface(data.readStrongBinder());
                    updateConfiguration(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    // The first int is serviceModeId and the second serviceId, the order in which
                    // the Proxy's isServiceActive writes them.
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    boolean result = isServiceActive(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // Here the first int is serviceId and the second serviceModeId, the reverse of
                    // case 3; each end follows its declared parameter order, so both orders must
                    // stay matched between Stub and Proxy.
                    boolean result = isLocationEnabledFromConfiguration(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    // writeNoException must come before the result, because the Proxy calls
                    // readException first and only then reads the value; swapping them would make
                    // the Proxy read the result as the status header.
                    int result = getAbsoluteMaxSizeDefinedForSpooler();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 6: {
                    String result = getAgentVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 7: {
                    int[] result = getAllFieldsNotAnonymised();
                    reply.writeNoException();
                    // writeIntArray writes the length and then the elements, and writes -1 for a
                    // null array, which createIntArray on the Proxy side turns back into null.
                    reply.writeIntArray(result);
                    return true;
                }
                case 8: {
                    int result = getBatteryProtectionDisableDelay();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 9: {
                    int result = getBatteryProtectionLevel();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 10: {
                    String result = getClusterId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 11: {
                    int result = getClusterStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 12: {
                    int result = getConfigurationId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 13: {
                    long result = getConfigurationTimestamp();
                    reply.writeNoException();
                    // The timestamp is the only long in this interface; writeLong here and
                    // readLong in the Proxy must stay paired, or the reply would be read with the
                    // wrong width.
                    reply.writeLong(result);
                    return true;
                }
                case 14: {
                    String result = getDownloadUrlAgent();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 15: {
                    String result = getDqaId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 16: {
                    String result = getFolder();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 17: {
                    int result = getLicenseStateIdle();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 18: {
                    int result = getMaxDurationDefinedForSpooler();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 19: {
                    int result = getRelativeMaxSizeDefinedForSpooler();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 20: {
                    String result = getSMSCGatewayNumber();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 21: {
                    List<Bundle> result = getScenarioChainedTests();
                    reply.writeNoException();
                    // writeValue tags the list with its type before the elements, and each Bundle
                    // element carries its own tag, so the Proxy can rebuild it with readValue; a
                    // null list is encoded as well.
                    reply.writeValue(result);
                    return true;
                }
                case 22: {
                    String result = getServerURL();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 23: {
                    boolean result = isBatteryProtectionActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 24: {
                    boolean result = isBatteryProtectionEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 25: {
                    boolean result = isIdleDataCollect();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 26: {
                    boolean result = isLicenseActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 27: {
                    boolean result = isLocationEnabledFromGlobalConfiguration();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 28: {
                    boolean result = isReportDataEnabledInRoaming();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 29: {
                    boolean result = isRoamingProtectionActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 30: {
                    boolean result = isRoamingProtectionEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 31: {
                    boolean result = isSchedulingProtectionActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 32: {
                    int arg0 = data.readInt();
                    // Setters send only their value and get back only the status header; there is
                    // nothing to write after writeNoException.
                    setBatteryProtectionDisableDelay(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    // readString returns null when the Proxy wrote a null clusterId, so the
                    // implementation must accept null.
                    String arg0 = data.readString();
                    setClusterId(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    // createIntArray allocates a new array from the length prefix, or returns null
                    // for the -1 length that a null conditionsIds produces, so the implementation
                    // may receive null.
                    int[] arg0 = data.createIntArray();
                    Bundle result = getCurrentConditions(arg0);
                    reply.writeNoException();
                    // writeValue also encodes null, so a null Bundle returned by the
                    // implementation reaches the Proxy as null.
                    reply.writeValue(result);
                    return true;
                }
                case 35: {
                    int arg0 = data.readInt();
                    // requestId is read before the array because the Proxy writes it first;
                    // reading the array first would take requestId as the array length.
                    int[] arg1 = data.createIntArray();
                    Bundle result = getCurrentConditionsForSlot(arg0, arg1);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 36: {
                    String arg0 = data.readString();
                    // The coupon id is read before the callback binder, matching the Proxy's write
                    // order; a null callback arrives as a null binder.
                    RemoteCouponListener arg1 = RemoteCouponListener.Stub.asInterface(data.readStrongBinder());
                    submitCoupon(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    // The fields array arrives exactly as the Proxy wrote it, null included, and
                    // the answer goes back as 1 or 0.
                    int[] arg0 = data.createIntArray();
                    boolean result = shouldBeAnonymous(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation for a binder of another process. Every method marshals its
         * arguments, performs one synchronous transaction and unmarshals the reply, and it keeps
         * no state besides the binder.
         */
        private static class Proxy implements AgentInfoManager {
            /**
             * The serving process's binder; asBinder returns it, so the proxy can be passed on or
             * compared with the binder it wraps.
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
            public void forceLicenseOnAppCare(RemoteConfigurationListener listener) throws RemoteException {
                // Both parcels are taken from the Parcel pool and given back in the finally block,
                // whether the call returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing; otherwise the
                    // listener's binder goes across, so the serving side can call into it.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 make the call synchronous: the calling thread blocks until the
                    // serving side's onTransact has returned and filled the reply.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // readException reads the status header and rethrows any exception the serving
                    // side wrote into it; when there is none it returns, with the reply positioned
                    // at the result, if any.
                    reply.readException();
                } finally {
                    // The finally block is the only place these pooled parcels are given back,
                    // including when readException has thrown; neither parcel may be used after
                    // recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean activateBatteryProtection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                    // Any non-zero int is taken as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateConfiguration(RemoteConfigurationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceActive(int serviceModeId, int serviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceModeId);
                    // serviceModeId is written before serviceId, the order case 3 of onTransact
                    // reads them.
                    data.writeInt(serviceId);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocationEnabledFromConfiguration(int serviceId, int serviceModeId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serviceId);
                    // serviceModeId is written after serviceId here, the opposite of
                    // isServiceActive, and case 4 reads them in this same order.
                    data.writeInt(serviceModeId);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAbsoluteMaxSizeDefinedForSpooler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException has returned, since the Stub writes
                    // the status header first.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAgentVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getAllFieldsNotAnonymised() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    // createIntArray returns null when the serving side returned a null array, so
                    // callers may receive null.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBatteryProtectionDisableDelay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBatteryProtectionLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getClusterId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getClusterStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getConfigurationId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getConfigurationTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    // readLong pairs with the writeLong in case 13; reading an int here would take
                    // only part of the value.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDownloadUrlAgent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDqaId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getFolder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLicenseStateIdle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMaxDurationDefinedForSpooler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRelativeMaxSizeDefinedForSpooler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSMSCGatewayNumber() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<Bundle> getScenarioChainedTests() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                    // readValue returns whatever list type the value tag names, and the cast to
                    // List<Bundle> is unchecked; the proxy's class loader resolves the types
                    // inside the value.
                    return (List<Bundle>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getServerURL() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBatteryProtectionActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBatteryProtectionEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isIdleDataCollect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 25, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLicenseActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 26, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocationEnabledFromGlobalConfiguration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 27, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 28, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRoamingProtectionActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 29, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRoamingProtectionEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 30, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSchedulingProtectionActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 31, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBatteryProtectionDisableDelay(int delay) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The delay goes out as a plain int; this side performs no range check on it.
                    data.writeInt(delay);
                    remote.transact(FIRST_CALL_TRANSACTION + 32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setClusterId(String clusterId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null clusterId is allowed; it is written as a null string, which case 33
                    // reads back as null.
                    data.writeString(clusterId);
                    remote.transact(FIRST_CALL_TRANSACTION + 33, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getCurrentConditions(int[] conditionsIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Through this Proxy the array is copied into the parcel, so the serving side
                    // works on its own copy. Through a local Stub, which asInterface returns for a
                    // same-process binder, the implementation receives the caller's array itself.
                    data.writeIntArray(conditionsIds);
                    remote.transact(FIRST_CALL_TRANSACTION + 34, data, reply, 0);
                    reply.readException();
                    // The cast relies on the serving side writing a Bundle or null, as case 34
                    // does; readValue returns null for a null result.
                    return (Bundle) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getCurrentConditionsForSlot(int requestId, int[] conditionsIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    // requestId is written first and the array second, the order case 35 reads
                    // them.
                    data.writeIntArray(conditionsIds);
                    remote.transact(FIRST_CALL_TRANSACTION + 35, data, reply, 0);
                    reply.readException();
                    return (Bundle) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void submitCoupon(String couponId, RemoteCouponListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(couponId);
                    // The coupon id precedes the callback binder, and a null callback is sent as a
                    // null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 36, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean shouldBeAnonymous(int[] fields) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null fields array is written with length -1 and arrives as null in case
                    // 37.
                    data.writeIntArray(fields);
                    remote.transact(FIRST_CALL_TRANSACTION + 37, data, reply, 0);
                    reply.readException();
                    // The serving side writes 1 or 0 for its answer; any non-zero value reads as
                    // true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
