/*
 * Streams the lifecycle of an on-click scenario to a listener over Binder: start, iterations,
 * per-step readiness, progress and completion, abort, session time, delegated messages, and
 * free-form scenario messages and data. The sending side wraps the listener's IBinder with
 * Stub.asInterface and calls methods on it. In another process each call becomes a blocking Binder
 * transaction whose code is FIRST_CALL_TRANSACTION plus the method's position, and the listener's
 * Stub subclass decodes the arguments in write order and runs its handler. onDelegateMustStop is
 * the one call that returns data, letting the listener answer the sender.
 */
package com.v3d.equalcore.aidl.onclick;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback with the events of a running on-click scenario.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface IOnClickCallback extends IInterface {

    void onScenarioComplete() throws RemoteException;

    void onScenarioStart() throws RemoteException;

    void onScenarioSessionTimeReach() throws RemoteException;

    void onScenarioAborted() throws RemoteException;

    void onScenarioIterationComplete(int iteration) throws RemoteException;

    void onScenarioIterationStart(int iteration) throws RemoteException;

    void onScenarioStepReady(int iteration, int stepIndex, Bundle step) throws RemoteException;

    void onScenarioStepProgress(int iteration, int stepIndex, Bundle step, int progress, int stepProgress, Bundle kpi, int serverCheckStatus, int checksStatus) throws RemoteException;

    void onScenarioStepComplete(int iteration, int stepIndex, Bundle step, Bundle kpi) throws RemoteException;

    void onDelegate(int service, Bundle message) throws RemoteException;

    /**
     * The only method whose result crosses back; the listener's answer travels in the reply parcel
     * as an int.
     */
    boolean onDelegateMustStop(int priority, String action) throws RemoteException;

    void onScenarioMessage(Bundle bundle, int i, String s, Bundle bundle2) throws RemoteException;

    void onScenarioData(Bundle bundle, Bundle bundle2) throws RemoteException;

    abstract class Stub extends Binder implements IOnClickCallback {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.onclick.IOnClickCallback";

        public Stub() {
            // Without this registration asInterface would wrap even a same-process stub in a
            // Proxy, and every call would go through parcels.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnClickCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof IOnClickCallback) {
                return (IOnClickCallback) iin;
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
            // Thirteen methods occupy codes 0 through 12. A new method must take code 13 in both
            // the stub and the Proxy, and this bound must rise to match, because each side maps a
            // code to a method only by position.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 12) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token the Proxy wrote names another interface,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    onScenarioComplete();
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    onScenarioStart();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    onScenarioSessionTimeReach();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    onScenarioAborted();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    // Arguments carry no names, only positions: each readInt takes the int the
                    // Proxy wrote at the same place.
                    int arg0 = data.readInt();
                    onScenarioIterationComplete(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    int arg0 = data.readInt();
                    onScenarioIterationStart(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // The loader is handed to the Bundle for resolving the classes of its contents
                    // when they are read; a null step written by the Proxy comes back as null.
                    Bundle arg2 = (Bundle) data.readValue(getClass().getClassLoader());
                    onScenarioStepReady(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    // Eight arguments in the order int, int, Bundle, int, int, Bundle, int, int.
                    // They must match the Proxy's writes one for one, since a single missing read
                    // would shift every later field into the wrong parameter.
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    Bundle arg2 = (Bundle) data.readValue(getClass().getClassLoader());
                    int arg3 = data.readInt();
                    int arg4 = data.readInt();
                    Bundle arg5 = (Bundle) data.readValue(getClass().getClassLoader());
                    int arg6 = data.readInt();
                    int arg7 = data.readInt();
                    onScenarioStepProgress(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    // step is read before kpi, matching the Proxy's write order; swapping the two
                    // reads would hand the step bundle to the kpi parameter.
                    Bundle arg2 = (Bundle) data.readValue(getClass().getClassLoader());
                    Bundle arg3 = (Bundle) data.readValue(getClass().getClassLoader());
                    onScenarioStepComplete(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    int arg0 = data.readInt();
                    Bundle arg1 = (Bundle) data.readValue(getClass().getClassLoader());
                    onDelegate(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    int arg0 = data.readInt();
                    // readString returns null when the Proxy wrote a null action.
                    String arg1 = data.readString();
                    boolean result = onDelegateMustStop(arg0, arg1);
                    reply.writeNoException();
                    // The boolean travels as an int after the no-exception header: true becomes 1
                    // and false becomes 0, and the Proxy turns it back with readInt() != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    // Unlike the step calls, this layout starts with a Bundle: Bundle, int,
                    // String, Bundle.
                    Bundle arg0 = (Bundle) data.readValue(getClass().getClassLoader());
                    int arg1 = data.readInt();
                    String arg2 = data.readString();
                    Bundle arg3 = (Bundle) data.readValue(getClass().getClassLoader());
                    onScenarioMessage(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    // Two bundles in order; the first read is the first one written.
                    Bundle arg0 = (Bundle) data.readValue(getClass().getClassLoader());
                    Bundle arg1 = (Bundle) data.readValue(getClass().getClassLoader());
                    onScenarioData(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnClickCallback {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means that passing this proxy on in another call
                // sends the listener's original binder, not a new object.
                return remote;
            }

            @Override
            public void onScenarioComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call two-way, so the sender waits until the listener's
                    // onScenarioComplete returns.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception that the listener's side recorded in the reply.
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioStart() throws RemoteException {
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
            public void onScenarioSessionTimeReach() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioAborted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioIterationComplete(int iteration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The iteration number is the only payload; case 4 reads it with one readInt.
                    data.writeInt(iteration);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioIterationStart(int iteration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(iteration);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioStepReady(int iteration, int stepIndex, Bundle step) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(iteration);
                    data.writeInt(stepIndex);
                    // writeValue tags the Bundle, so a null step is allowed and is read back as
                    // null.
                    data.writeValue(step);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioStepProgress(int iteration, int stepIndex, Bundle step, int progress, int stepProgress, Bundle kpi, int serverCheckStatus, int checksStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes mirror case 7's reads one for one. With iteration 2, stepIndex 5 and
                    // progress 40, the parcel holds the token, 2, 5, step, 40, stepProgress, kpi,
                    // serverCheckStatus and checksStatus, in that order.
                    data.writeInt(iteration);
                    data.writeInt(stepIndex);
                    data.writeValue(step);
                    data.writeInt(progress);
                    data.writeInt(stepProgress);
                    data.writeValue(kpi);
                    data.writeInt(serverCheckStatus);
                    data.writeInt(checksStatus);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioStepComplete(int iteration, int stepIndex, Bundle step, Bundle kpi) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(iteration);
                    data.writeInt(stepIndex);
                    data.writeValue(step);
                    // kpi follows step, so the stub's second readValue in case 8 receives it.
                    data.writeValue(kpi);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDelegate(int service, Bundle message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(service);
                    data.writeValue(message);
                    // Code 9 selects onDelegate; service is written before message to match the
                    // readInt-then-readValue order in the stub.
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onDelegateMustStop(int priority, String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(priority);
                    // writeString accepts null, which the stub's readString returns as null.
                    data.writeString(action);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    // readException comes first: if the listener's side recorded an exception, it
                    // throws here and the int is never read.
                    reply.readException();
                    // A reply of 1 gives true and 0 gives false; any nonzero int counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioMessage(Bundle bundle, int i, String s, Bundle bundle2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(bundle);
                    data.writeInt(i);
                    data.writeString(s);
                    // bundle2 goes last, after the string, in the same order that case 11 reads.
                    data.writeValue(bundle2);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScenarioData(Bundle bundle, Bundle bundle2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(bundle);
                    // bundle is written before bundle2, and case 12 reads them in that order.
                    data.writeValue(bundle2);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
