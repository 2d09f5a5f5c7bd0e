/*
 * Lets a client read and change tickets held by a service over binder. It can fetch the
 * questionnaire, one ticket or the full list, query four on/off settings, and start create,
 * delete, acknowledge, add-message and update operations. Reads return their result in the reply
 * parcel. Each change instead hands over a callback binder, so the service can report the outcome
 * through ITicketCompletionCallback or ITicketUpdateCallback. Proxy writes arguments in declared
 * order and Stub.onTransact reads them back in exactly that order. Codes 0 to 11 follow the method
 * list, so inserting a method in the middle shifts every later code on both sides.
 */
package com.v3d.equalcore.aidl.ticket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Ticket;

import java.util.List;

/**
 * Binder interface of the TICKET_MANAGER action: tickets, their messages and the ticket configuration.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface ITicketManager extends IInterface {

    void updateTickets(ITicketUpdateCallback callback) throws RemoteException;

    void createTicket(Ticket ticket, ITicketCompletionCallback callback) throws RemoteException;

    Questionnaire getQuestionnaire() throws RemoteException;

    DatabaseTicket getTicket(String ticketId) throws RemoteException;

    List<DatabaseTicket> getTickets() throws RemoteException;

    boolean isAnswerModeEnabled() throws RemoteException;

    boolean isLocationEnabled() throws RemoteException;

    boolean isServiceActivated() throws RemoteException;

    boolean isShowStatus() throws RemoteException;

    void deleteTicket(DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException;

    void acknowledgeMessage(DatabaseMessage message, DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException;

    void addMessage(String content, DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITicketManager {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.ticket.ITicketManager";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface hand back this stub itself when
            // client and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITicketManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof ITicketManager) {
                return (ITicketManager) iin;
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
                // Replies to the interface query with DESCRIPTOR so the client can confirm the
                // binder's type.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Twelve calls exist, so valid codes run from FIRST_CALL_TRANSACTION to
            // FIRST_CALL_TRANSACTION + 11; for example, updateTickets is +0 and addMessage is +11.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 11) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException unless the parcel starts with this descriptor's token,
            // which keeps foreign parcels from being read as arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // readStrongBinder returns the callback binder the client wrote. asInterface
                    // turns it into a proxy, or into the client's own stub in the same process,
                    // and a null binder stays null.
                    ITicketUpdateCallback arg0 = ITicketUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    updateTickets(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // The ticket is read before the callback because Proxy.createTicket writes it
                    // first; changing the order on one side alone misreads the parcel.
                    Ticket arg0 = (Ticket) data.readValue(getClass().getClassLoader());
                    ITicketCompletionCallback arg1 = ITicketCompletionCallback.Stub.asInterface(data.readStrongBinder());
                    createTicket(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    Questionnaire result = getQuestionnaire();
                    // For calls with a result, the no-exception header goes before the value,
                    // which is the order the proxy reads them: readException first, then
                    // readValue.
                    reply.writeNoException();
                    reply.writeValue(result);
                    return true;
                }
                case 3: {
                    String arg0 = data.readString();
                    DatabaseTicket result = getTicket(arg0);
                    reply.writeNoException();
                    // writeValue also handles null, so a null ticket from the implementation
                    // reaches the proxy as null.
                    reply.writeValue(result);
                    return true;
                }
                case 4: {
                    List<DatabaseTicket> result = getTickets();
                    reply.writeNoException();
                    // The whole list is written as one value after the header; the proxy reads it
                    // back with a single readValue.
                    reply.writeValue(result);
                    return true;
                }
                case 5: {
                    boolean result = isAnswerModeEnabled();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy turns any
                    // nonzero value back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    boolean result = isLocationEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    boolean result = isServiceActivated();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    boolean result = isShowStatus();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    // The ticket is passed as a whole parcelled value, not as an id the way
                    // getTicket takes it.
                    DatabaseTicket arg0 = (DatabaseTicket) data.readValue(getClass().getClassLoader());
                    ITicketCompletionCallback arg1 = ITicketCompletionCallback.Stub.asInterface(data.readStrongBinder());
                    deleteTicket(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    // Two parcelled values come in a row, the message and then the ticket,
                    // mirroring Proxy.acknowledgeMessage.
                    DatabaseMessage arg0 = (DatabaseMessage) data.readValue(getClass().getClassLoader());
                    DatabaseTicket arg1 = (DatabaseTicket) data.readValue(getClass().getClassLoader());
                    ITicketCompletionCallback arg2 = ITicketCompletionCallback.Stub.asInterface(data.readStrongBinder());
                    acknowledgeMessage(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    // The content is a plain string read with readString, while the ticket uses
                    // readValue; each read must match the writer the proxy used at that position.
                    String arg0 = data.readString();
                    DatabaseTicket arg1 = (DatabaseTicket) data.readValue(getClass().getClassLoader());
                    ITicketCompletionCallback arg2 = ITicketCompletionCallback.Stub.asInterface(data.readStrongBinder());
                    addMessage(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITicketManager {
            /**
             * This is the binder of the serving object; every method transacts on it and asBinder
             * returns it.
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
            public void updateTickets(ITicketUpdateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, so the service receives null
                    // rather than a proxy.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The call returns once the service's updateTickets has returned; anything
                    // produced later can only arrive through the callback.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createTicket(Ticket ticket, ITicketCompletionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(ticket);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Questionnaire getQuestionnaire() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // readValue uses the Proxy's class loader to find the Questionnaire class in
                    // this process.
                    return (Questionnaire) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DatabaseTicket getTicket(String ticketId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written as a plain string, matching readString in case 3.
                    data.writeString(ticketId);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return (DatabaseTicket) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DatabaseTicket> getTickets() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // The cast to List<DatabaseTicket> is unchecked: the element types come from
                    // the tags the service wrote, not from the declared type.
                    return (List<DatabaseTicket>) reply.readValue(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAnswerModeEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means true, matching the 1 or 0 written by the stub.
                    return reply.readInt() != 0;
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
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceActivated() throws RemoteException {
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
            public boolean isShowStatus() throws RemoteException {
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
            public void deleteTicket(DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(ticket);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code FIRST_CALL_TRANSACTION + 9 lands in case 9, which reads the ticket and
                    // then the callback binder in this order.
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acknowledgeMessage(DatabaseMessage message, DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeValue(message);
                    data.writeValue(ticket);
                    // The callback goes last, after both parcelled values, where case 10 expects
                    // it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addMessage(String content, DatabaseTicket ticket, ITicketCompletionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    data.writeValue(ticket);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    // Nothing else is in the reply: because the method is void, any outcome beyond
                    // a thrown exception can only arrive through the callback.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even if the remote
                    // process has died and transact threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
