/*
 * Exposes on-click scenarios, their start and stop, GPS settings and surveys as calls that can
 * cross process boundaries over Android Binder. A client passes the binder it received to
 * asInterface and gets either the service's own Stub, when both live in the same process, or a
 * Proxy. The Proxy writes the interface token and arguments into a Parcel, sends them under a
 * transaction code, and reads the reply. On the service side, Stub.onTransact checks the code and
 * token, reads the arguments in the order the Proxy wrote them, calls the abstract method the
 * service implements, and writes the result back. Codes, argument order and Parcel types must
 * match exactly on both sides, so changing how one method is parceled means changing it in both
 * onTransact and Proxy.
 */
package com.v3d.equalcore.aidl.onclick;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.onclick.script.ScriptInfo;

/**
 * Binder interface of the ONCLICK_MANAGER action: on-click scenarios, their start, stop and surveys.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IOnClickManager extends IInterface {

    /**
     * Sent as code FIRST_CALL_TRANSACTION + 0; the reply is a typed array, so a null array arrives
     * as null and each null element arrives as a null entry.
     */
    ScriptInfo[] getScenarios() throws RemoteException;

    void prepare(int id, int serviceMode, Bundle params) throws RemoteException;

    boolean isRunning(int id, int serviceMode) throws RemoteException;

    boolean stop(int id, int serviceMode) throws RemoteException;

    boolean isGpsEnable(int id) throws RemoteException;

    int getGpsAccuracy(int id) throws RemoteException;

    ScriptInfo getScenario(int id) throws RemoteException;

    EQSurvey getSurvey(int surveyId) throws RemoteException;

    int getSurveyMode(int id) throws RemoteException;

    /**
     * The callback is sent as a binder rather than as copied data, so the service can call back
     * into the caller later; a null callback reaches the implementation as null.
     */
    void start(int id, int serviceModeValue, IOnClickCallback callback) throws RemoteException;

    void sendSurvey(int surveyId, EQSurvey survey) throws RemoteException;

    void delegatedTaskDone(int id, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IOnClickManager {

        /**
         * Used in three places that must agree: as the token each proxy call writes first, as the
         * token enforceInterface checks, and as the key under which the stub registers itself for
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.onclick.IOnClickManager";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, given a binder in the
            // same process, finds and returns the object itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, so callers must check the result before calling through
         * it.
         */
        public static IOnClickManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IOnClickManager) {
                return (IOnClickManager) iin;
            }
            // The binder belongs to another process, so every call on the returned Proxy becomes a
            // blocking transaction.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the token check below, and it reads no arguments.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The twelve methods occupy offsets 0 to 11; for example, FIRST_CALL_TRANSACTION + 12
            // is passed to Binder's default handling without reading any arguments.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 11) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token the Proxy wrote first and throws if it does not match DESCRIPTOR, so
            // a caller using a different interface cannot reach these methods.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    ScriptInfo[] result = getScenarios();
                    // The no-exception header must come before the result because the Proxy calls
                    // readException before it reads any value.
                    reply.writeNoException();
                    reply.writeTypedArray(result, 0);
                    return true;
                }
                case 1: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // The Bundle was written with writeValue, which stores a type tag, so a null
                    // Bundle also arrives here as null; classes inside it are resolved with the
                    // class loader of the concrete Stub subclass.
                    Bundle arg2 = (Bundle) data.readValue(getClass().getClassLoader());
                    prepare(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    boolean result = isRunning(arg0, arg1);
                    reply.writeNoException();
                    // A boolean travels as the int 1 or 0, and the Proxy reads any nonzero value
                    // as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    boolean result = stop(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    int arg0 = data.readInt();
                    boolean result = isGpsEnable(arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    int arg0 = data.readInt();
                    int result = getGpsAccuracy(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 6: {
                    int arg0 = data.readInt();
                    ScriptInfo result = getScenario(arg0);
                    reply.writeNoException();
                    // Unlike case 0, a single ScriptInfo is written with writeValue, and the Proxy
                    // must read it back with readValue.
                    reply.writeValue(result);
                    return true;
                }
                case 7: {
                    int arg0 = data.readInt();
                    EQSurvey result = getSurvey(arg0);
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 8: {
                    int arg0 = data.readInt();
                    int result = getSurveyMode(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 9: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // A null binder from the caller gives a null callback here, matching the
                    // Proxy, which sends null when no callback is given.
                    IOnClickCallback arg2 = IOnClickCallback.Stub.asInterface(data.readStrongBinder());
                    start(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    int arg0 = data.readInt();
                    // The cast assumes the caller wrote an EQSurvey with writeValue; any other
                    // tagged value would make it throw ClassCastException.
                    EQSurvey arg1 = (EQSurvey) data.readValue(getClass().getClassLoader());
                    sendSurvey(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    int arg0 = data.readInt();
                    Bundle arg1 = (Bundle) data.readValue(getClass().getClassLoader());
                    delegatedTaskDone(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnClickManager {
            /**
             * Binder of the service; every method below sends a transaction through it.
             */
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder rather than this Proxy, so passing the Proxy on hands
                // over the service's binder itself.
                return remote;
            }

            @Override
            public ScriptInfo[] getScenarios() throws RemoteException {
                // Both parcels come from a shared pool and are returned to it in the finally
                // block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to be written first because the Stub checks it before it reads
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the caller waits until the Stub has run
                    // the method and filled the reply, and a dead service process surfaces as a
                    // RemoteException.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // If the Stub wrote an exception instead of the no-exception header, it is
                    // thrown here and no result is read.
                    reply.readException();
                    return reply.createTypedArray(ScriptInfo.CREATOR);
                } finally {
                    // Runs even when transact or readException throws, so pooled parcels are
                    // always returned; neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void prepare(int id, int serviceMode, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(serviceMode);
                    // Written in the order int, int, value that case 1 of onTransact reads them.
                    data.writeValue(params);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning(int id, int serviceMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(serviceMode);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Decodes the 1 or 0 that onTransact wrote for the boolean result.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stop(int id, int serviceMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(serviceMode);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGpsEnable(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGpsAccuracy(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ScriptInfo getScenario(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    // Reads with the Proxy's own class loader, which must be able to load the
                    // ScriptInfo class.
                    return (ScriptInfo) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EQSurvey getSurvey(int surveyId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(surveyId);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    return (EQSurvey) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSurveyMode(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start(int id, int serviceModeValue, IOnClickCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(serviceModeValue);
                    // The null check avoids calling asBinder on a missing callback; the Stub then
                    // receives a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendSurvey(int surveyId, EQSurvey survey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(surveyId);
                    data.writeValue(survey);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void delegatedTaskDone(int id, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Written with writeValue so a null Bundle is allowed and is read back by case
                    // 11 with readValue.
                    data.writeValue(bundle);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
