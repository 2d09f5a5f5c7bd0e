/*
 * Carries a list of tickets from one process to another through a single synchronous Binder call.
 * A caller turns an IBinder into this interface with Stub.asInterface and gets either the local
 * stub or a Proxy. The Proxy writes the descriptor token and the list into a Parcel and sends code
 * FIRST_CALL_TRANSACTION. The receiving Stub checks the token, reads the list back and calls its
 * own onTicketsUpdated. The Proxy waits for the reply, so an exception recorded by the receiver is
 * rethrown to the caller.
 */
package com.v3d.equalcore.aidl.ticket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.android.library.ticket.database.model.DatabaseTicket;

import java.util.List;

/**
 * Binder callback that receives the updated ticket list.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface ITicketUpdateCallback extends IInterface {

    void onTicketsUpdated(List<DatabaseTicket> tickets) throws RemoteException;

    abstract class Stub extends Binder implements ITicketUpdateCallback {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.ticket.ITicketUpdateCallback";

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface hand this
            // object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITicketUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof ITicketUpdateCallback) {
                return (ITicketUpdateCallback) iin;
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
            // Only code FIRST_CALL_TRANSACTION, which is 1, is handled here; every other code goes
            // to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // readValue rebuilds the list from the type tags writeValue wrote, using this
                    // class's loader to find the ticket classes.
                    List<DatabaseTicket> arg0 = (List<DatabaseTicket>) data.readValue(getClass().getClassLoader());
                    onTicketsUpdated(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITicketUpdateCallback {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTicketsUpdated(List<DatabaseTicket> tickets) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(tickets);
                    // Flags 0 make the call wait for the reply, so readException below can rethrow
                    // what the receiver recorded.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs even if transact throws, so both pooled parcels always go back.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
