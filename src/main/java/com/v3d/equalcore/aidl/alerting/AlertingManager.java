/*
 * Lets a client in another process manage alerts and the data cubes behind them, through one
 * Binder interface with thirty-one calls. Stub.asInterface gives the caller either the in-process
 * Stub or a Proxy. A Proxy call writes the interface token and an optional long or Bundle,
 * transacts synchronously and checks the reply header. It then reads a boolean, a Bundle, a single
 * alert or a list of alerts. Stub.onTransact reverses that layout and dispatches by code offset to
 * the subclass. Objects cross with writeValue and readValue and booleans as int 1 or 0, so Proxy
 * and Stub must agree exactly on codes and on value order.
 */
package com.v3d.equalcore.aidl.alerting;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;

import java.util.ArrayList;

/**
 * Binder interface of the ALERTING_MANAGER action: the alerts, their rules and the alerting cubes.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface AlertingManager extends IInterface {

    /**
     * Request: one long id; reply: the boolean as an int, where any non-zero value reads as true.
     */
    boolean deleteAlert(long id) throws RemoteException;

    /**
     * The Bundle crosses through writeValue, so null is carried and handed on as null; the reply
     * holds only the header.
     */
    void createOrUpdateAlert(Bundle bundle) throws RemoteException;

    /**
     * Has the same wire shape as createOrUpdateAlert under offset 2, so the two calls differ only
     * by code.
     */
    void removeAlert(Bundle bundle) throws RemoteException;

    boolean isAlertActive(long id) throws RemoteException;

    /**
     * Returns a Bundle unmarshalled with the Proxy's class loader; a null result crosses as null.
     */
    Bundle getAlerts() throws RemoteException;

    /**
     * Each typed getter from here to getWifiVolumeAlert sends one long id and casts the single
     * value in the reply to its alert type.
     */
    EQApplicationVolumeAlert getApplicationVolumeAlert(long id) throws RemoteException;

    EQBatteryAlert getBatteryAlert(long id) throws RemoteException;

    EQCellularVolumeAlert getCellularVolumeAlert(long id) throws RemoteException;

    EQNoCoverageAlert getNoCoverageAlert(long id) throws RemoteException;

    EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(long id) throws RemoteException;

    EQRoamingVolumeAlert getRoamingVolumeAlert(long id) throws RemoteException;

    EQWiFiVolumeAlert getWifiVolumeAlert(long id) throws RemoteException;

    /**
     * The prepare calls take no argument; each returns one alert of its type, read through
     * readValue and possibly null.
     */
    EQApplicationVolumeAlert prepareApplicationVolumeAlert() throws RemoteException;

    EQBatteryAlert prepareBatteryAlert() throws RemoteException;

    EQCellularVolumeAlert prepareCellularVolumeAlert() throws RemoteException;

    EQNoCoverageAlert prepareNoCoverageAlert() throws RemoteException;

    EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert() throws RemoteException;

    EQRoamingVolumeAlert prepareRoamingVolumeAlert() throws RemoteException;

    EQWiFiVolumeAlert prepareWifiVolumeAlert() throws RemoteException;

    /**
     * Takes no argument and returns no result; the call returns once the service has replied.
     */
    void clearCubes() throws RemoteException;

    /**
     * Each list getter returns an ArrayList through readValue. The generic element type is not
     * checked by the cast, so a mismatched element fails only when it is used.
     */
    ArrayList<EQApplicationVolumeAlert> getApplicationVolumeAlerts() throws RemoteException;

    ArrayList<EQBatteryAlert> getBatteryAlerts() throws RemoteException;

    ArrayList<EQCellularVolumeAlert> getCellularVolumeAlerts() throws RemoteException;

    ArrayList<EQNoCoverageAlert> getNoCoverageAlerts() throws RemoteException;

    ArrayList<EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts() throws RemoteException;

    ArrayList<EQRoamingVolumeAlert> getRoamingVolumeAlerts() throws RemoteException;

    ArrayList<EQWiFiVolumeAlert> getWifiVolumeAlerts() throws RemoteException;

    /**
     * Has the same shape as isAlertActive, a long in and a boolean as int out, under its own code.
     */
    boolean hasAlert(long aLong) throws RemoteException;

    /**
     * The three clear calls differ only in code, at offsets 28, 29 and 30; each sends the long and
     * reads back a boolean.
     */
    boolean clearVolumeCubes(long timeInMillis) throws RemoteException;

    boolean clearBatteryCubes(long timeInMillis) throws RemoteException;

    boolean clearVoiceCubes(long timeInMillis) throws RemoteException;

    abstract class Stub extends Binder implements AlertingManager {

        /**
         * Written by every Proxy call and checked in onTransact; peers built with a different
         * string reject each other's calls.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.alerting.AlertingManager";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns the object
            // itself and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AlertingManager asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives null, so callers must check the result before using it.
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof AlertingManager) {
                return (AlertingManager) iin;
            }
            // A binder from another process is wrapped without a descriptor check; a mismatch is
            // caught only when the receiving Stub enforces the token.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the object handed out is the one whose onTransact
            // runs.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query carries no token, so it is answered before the
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Offsets 0 to 30 cover the thirty-one methods. With FIRST_CALL_TRANSACTION at 1,
            // codes 1 to 31 reach the switch and code 32 goes to Binder. Raise the +30 bound
            // together with any new case.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 30) {
                return super.onTransact(code, data, reply, flags);
            }
            // Consumes the token the Proxy wrote first and throws SecurityException if it is not
            // DESCRIPTOR; only then are arguments read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Reads the id that Proxy.deleteAlert wrote after the token.
                    long arg0 = data.readLong();
                    boolean result = deleteAlert(arg0);
                    reply.writeNoException();
                    // Writes true as 1 and false as 0, after the header.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 1: {
                    // The Bundle is resolved with the class loader of the concrete Stub subclass;
                    // a null Bundle from the caller arrives as null.
                    Bundle arg0 = (Bundle) data.readValue(getClass().getClassLoader());
                    createOrUpdateAlert(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    Bundle arg0 = (Bundle) data.readValue(getClass().getClassLoader());
                    // removeAlert shares the createOrUpdateAlert layout, so only the case offset
                    // tells them apart.
                    removeAlert(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    long arg0 = data.readLong();
                    // isAlertActive uses deleteAlert's layout at offset 3, which is code 4 on the
                    // wire.
                    boolean result = isAlertActive(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    // getAlerts reads nothing after the token; the whole result goes back in one
                    // writeValue.
                    Bundle result = getAlerts();
                    reply.writeNoException();
                    // writeValue tags the value with its type, which lets readValue on the Proxy
                    // rebuild it; a null result is tagged as null.
                    reply.writeValue(result);
                    return true;
                }
                case 5: {
                    long arg0 = data.readLong();
                    // Example: a client calls getApplicationVolumeAlert(42). Code 6, offset 5,
                    // lands here, 42 is read back, and the alert or null goes into the reply.
                    EQApplicationVolumeAlert result = getApplicationVolumeAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 6: {
                    long arg0 = data.readLong();
                    // Offset 6, code 7: the battery getter uses the same long-in, alert-out
                    // layout.
                    EQBatteryAlert result = getBatteryAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 7: {
                    long arg0 = data.readLong();
                    // Offset 7 serves cellular volume alerts; the id is the only value read.
                    EQCellularVolumeAlert result = getCellularVolumeAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 8: {
                    long arg0 = data.readLong();
                    // Offset 8, code 9 on the wire, for the no-coverage alert.
                    EQNoCoverageAlert result = getNoCoverageAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 9: {
                    long arg0 = data.readLong();
                    // Offset 9 serves the outgoing call duration alert with the same single-long
                    // request.
                    EQOutgoingCallDurationAlert result = getOutgoingCallDurationAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 10: {
                    long arg0 = data.readLong();
                    // Offset 10, code 11, for roaming volume alerts.
                    EQRoamingVolumeAlert result = getRoamingVolumeAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 11: {
                    long arg0 = data.readLong();
                    // Offset 11 closes the run of typed getters that began at 5.
                    EQWiFiVolumeAlert result = getWifiVolumeAlert(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 12: {
                    // The prepare calls read nothing from data after the token; the returned alert
                    // is written back as the subclass produced it.
                    EQApplicationVolumeAlert result = prepareApplicationVolumeAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 13: {
                    // Offset 13, code 14: the battery variant of the prepare calls.
                    EQBatteryAlert result = prepareBatteryAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 14: {
                    EQCellularVolumeAlert result = prepareCellularVolumeAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 15: {
                    EQNoCoverageAlert result = prepareNoCoverageAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 16: {
                    EQOutgoingCallDurationAlert result = prepareOutgoingCallDurationAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 17: {
                    EQRoamingVolumeAlert result = prepareRoamingVolumeAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 18: {
                    // Offset 18 is the last of the prepare calls, which started at 12.
                    EQWiFiVolumeAlert result = prepareWifiVolumeAlert();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 19: {
                    // Offset 19 is the only call with neither argument nor result, yet the reply
                    // still needs its header for readException.
                    clearCubes();
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    // The whole list goes through one writeValue, which writes the list and then
                    // each element with its own type tag.
                    ArrayList<EQApplicationVolumeAlert> result = getApplicationVolumeAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 21: {
                    // Offset 21, code 22, returns the battery alerts as a single list value.
                    ArrayList<EQBatteryAlert> result = getBatteryAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 22: {
                    ArrayList<EQCellularVolumeAlert> result = getCellularVolumeAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 23: {
                    ArrayList<EQNoCoverageAlert> result = getNoCoverageAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 24: {
                    // Offset 24 serves the outgoing call duration list in the same single-value
                    // layout.
                    ArrayList<EQOutgoingCallDurationAlert> result = getOutgoingCallDurationAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 25: {
                    ArrayList<EQRoamingVolumeAlert> result = getRoamingVolumeAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 26: {
                    // Offset 26 is the last list getter; a null list from the subclass is tagged
                    // as null.
                    ArrayList<EQWiFiVolumeAlert> result = getWifiVolumeAlerts();
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 27: {
                    long arg0 = data.readLong();
                    // hasAlert reuses the long-in, boolean-out layout of isAlertActive at offset
                    // 27.
                    boolean result = hasAlert(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 28: {
                    long arg0 = data.readLong();
                    // Offsets 28 to 30 share one layout; each passes the long straight through and
                    // returns the boolean as 1 or 0.
                    boolean result = clearVolumeCubes(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 29: {
                    long arg0 = data.readLong();
                    boolean result = clearBatteryCubes(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 30: {
                    long arg0 = data.readLong();
                    // Offset 30, code 31, is the highest code the range check lets through.
                    boolean result = clearVoiceCubes(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes in range but without a case fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AlertingManager {
            /**
             * The alerting service's binder; every method transacts on it, and asBinder returns it
             * so the Proxy can be passed on as a binder.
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
            public boolean deleteAlert(long id) throws RemoteException {
                // Both parcels come from the pool; the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written directly after the token, where Stub case 0 reads its long.
                    data.writeLong(id);
                    // Flags 0 makes this call synchronous: the caller's thread blocks until the
                    // service replies, and a dead service surfaces as RemoteException.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception reported in the reply, so the result is read only
                    // after a clean header.
                    reply.readException();
                    // Example: the service deletes the alert and writes 1, and 1 != 0 gives true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createOrUpdateAlert(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeValue tags the Bundle's type, so Stub case 1 can read it back with
                    // readValue; null is allowed.
                    data.writeValue(bundle);
                    // Offset 1 must stay in step with case 1; a shifted offset would call a
                    // different method with the same parcel.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAlert(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(bundle);
                    // Offset 2 is all that separates this call from createOrUpdateAlert.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAlertActive(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    // Mirrors the 1 or 0 written by Stub case 3.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the token, and the result comes back as one tagged
                    // value.
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // Read with the Proxy's own class loader, before the finally block recycles
                    // the reply.
                    return (Bundle) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQApplicationVolumeAlert getApplicationVolumeAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 5 becomes code 6; Stub case 5 reads the id with readLong.
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // The cast throws ClassCastException if the service returned another type;
                    // null passes the cast.
                    return (EQApplicationVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQBatteryAlert getBatteryAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 6 must line up with the battery case in onTransact.
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    // A null written by the service passes the cast and is returned to the caller
                    // as null.
                    return (EQBatteryAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQCellularVolumeAlert getCellularVolumeAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 7, code 8, reaches the cellular volume case.
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    return (EQCellularVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQNoCoverageAlert getNoCoverageAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 8 reaches the no-coverage case; the id is the only value sent.
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return (EQNoCoverageAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQOutgoingCallDurationAlert getOutgoingCallDurationAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 9, code 10, for the outgoing call duration alert.
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    return (EQOutgoingCallDurationAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQRoamingVolumeAlert getRoamingVolumeAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 10 reaches the roaming volume case with the id written just before.
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return (EQRoamingVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQWiFiVolumeAlert getWifiVolumeAlert(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Offset 11, the last typed getter, is code 12 on the wire.
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return (EQWiFiVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQApplicationVolumeAlert prepareApplicationVolumeAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No argument follows the token in the prepare calls; offsets 12 to 18 run in
                    // the order the interface declares them.
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    // The prepared alert is read back as one value and cast; null passes through
                    // unchanged.
                    return (EQApplicationVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQBatteryAlert prepareBatteryAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 13, code 14, reaches the battery prepare case.
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    return (EQBatteryAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQCellularVolumeAlert prepareCellularVolumeAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    return (EQCellularVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQNoCoverageAlert prepareNoCoverageAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 15 reaches the no-coverage prepare case.
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                    return (EQNoCoverageAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQOutgoingCallDurationAlert prepareOutgoingCallDurationAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                    return (EQOutgoingCallDurationAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQRoamingVolumeAlert prepareRoamingVolumeAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    return (EQRoamingVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQWiFiVolumeAlert prepareWifiVolumeAlert() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 18, code 19, is the last prepare call.
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                    return (EQWiFiVolumeAlert) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearCubes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 19: nothing is written after the token and nothing is read after the
                    // header.
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQApplicationVolumeAlert> getApplicationVolumeAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Offset 20 starts the list getters, which run to 26 in the order the
                    // interface declares them.
                    remote.transact(FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                    // Only the ArrayList type is checked at run time; elements are cast when the
                    // caller reads them.
                    return (ArrayList<EQApplicationVolumeAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQBatteryAlert> getBatteryAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                    // A null list from the service comes back as null, so callers must handle it
                    // as well as an empty list.
                    return (ArrayList<EQBatteryAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQCellularVolumeAlert> getCellularVolumeAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                    return (ArrayList<EQCellularVolumeAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQNoCoverageAlert> getNoCoverageAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                    // Read before finally recycles the reply; elements are rebuilt with the
                    // Proxy's class loader.
                    return (ArrayList<EQNoCoverageAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQOutgoingCallDurationAlert> getOutgoingCallDurationAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    reply.readException();
                    return (ArrayList<EQOutgoingCallDurationAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQRoamingVolumeAlert> getRoamingVolumeAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 25, data, reply, 0);
                    reply.readException();
                    return (ArrayList<EQRoamingVolumeAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ArrayList<EQWiFiVolumeAlert> getWifiVolumeAlerts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 26, data, reply, 0);
                    reply.readException();
                    // Offset 26 is the last list getter; its result arrives through the same
                    // tagged readValue path.
                    return (ArrayList<EQWiFiVolumeAlert>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasAlert(long aLong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(aLong);
                    // Offset 27 must match case 27; hasAlert reuses the layout of isAlertActive.
                    remote.transact(FIRST_CALL_TRANSACTION + 27, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearVolumeCubes(long timeInMillis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The long is passed through unchanged; its meaning is left to the service.
                    data.writeLong(timeInMillis);
                    // Offset 28, code 29; the battery and voice variants below use 29 and 30 with
                    // the same layout.
                    remote.transact(FIRST_CALL_TRANSACTION + 28, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearBatteryCubes(long timeInMillis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeInMillis);
                    // Offset 29, code 30, reaches the battery clear case.
                    remote.transact(FIRST_CALL_TRANSACTION + 29, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearVoiceCubes(long timeInMillis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeInMillis);
                    // Offset 30 is the interface's last, matching the +30 upper bound in
                    // onTransact.
                    remote.transact(FIRST_CALL_TRANSACTION + 30, data, reply, 0);
                    reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 written by case 30.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    // Returns the request parcel to the pool after the reply, on every path.
                    data.recycle();
                }
            }
        }
    }
}
