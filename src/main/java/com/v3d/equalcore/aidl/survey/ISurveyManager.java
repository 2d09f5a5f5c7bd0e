/*
 * Carries one survey across a binder connection to the object that serves this interface. A caller
 * wraps a raw IBinder with Stub.asInterface and gets either the local stub or a Proxy. Proxy.send
 * writes the interface token and the survey into a parcel and blocks on transact. On the serving
 * side, Stub.onTransact checks the token, reads the survey back and passes it to the abstract
 * send. Both sides must agree on the descriptor and on the order of writes and reads.
 */
package com.v3d.equalcore.aidl.survey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.survey.EQSurvey;

/**
 * Binder interface of the SURVEY_MANAGER action: sends a survey to the core.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface ISurveyManager extends IInterface {

    void send(EQSurvey survey) throws RemoteException;

    abstract class Stub extends Binder implements ISurveyManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.survey.ISurveyManager";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when the binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISurveyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof ISurveyManager) {
                return (ISurveyManager) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code asks which interface the binder serves, so replying with DESCRIPTOR lets a
            // client check it before making calls.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only FIRST_CALL_TRANSACTION itself maps to send; any other code goes to the base
            // Binder handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the parcel does not start with this descriptor's token,
            // so a parcel meant for another interface is never unpacked.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    EQSurvey arg0 = (EQSurvey) data.readValue(getClass().getClassLoader());
                    send(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISurveyManager {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(EQSurvey survey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(survey);
                    // Flags 0 make the call synchronous: transact returns only after the service's
                    // send has run and its reply has been written.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
