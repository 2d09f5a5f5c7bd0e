/*
 * Lets a client ask the message service, which may run in another process, to refresh its messages
 * and to mark a message as read, over Binder. refresh carries no data back itself. The client
 * passes a MessageCallback, which crosses as a binder object, and the service reports the outcome
 * by calling that callback. setReadMessage sends one EQMessage value. Both are blocking two-way
 * calls whose only reply content is the exception header.
 */
package com.v3d.equalcore.aidl.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.external.manager.message.EQMessage;

/**
 * Binder interface of the MESSAGE_MANAGER action: refreshes the messages and marks them read.
 * Call i of the list below is sent as FIRST_CALL_TRANSACTION + i under the descriptor string.
 */
public interface MessageService extends IInterface {

    void refresh(MessageCallback callback) throws RemoteException;

    void setReadMessage(EQMessage message) throws RemoteException;

    abstract class Stub extends Binder implements MessageService {

        private static final String DESCRIPTOR = "com.v3d.equalcore.aidl.message.MessageService";

        public Stub() {
            // Without this registration a same-process caller would get a Proxy and every call
            // would be parceled.
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder of this process is the stub itself: calls then skip parceling.
            if (iin instanceof MessageService) {
                return (MessageService) iin;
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
            // Codes 0 and 1 past FIRST_CALL_TRANSACTION are refresh and setReadMessage; others go
            // to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // The callback comes in as a binder, not a value. asInterface gives back the
                    // caller's own Stub when both sides share a process, a proxy otherwise, and
                    // null when the client sent no callback.
                    MessageCallback arg0 = MessageCallback.Stub.asInterface(data.readStrongBinder());
                    refresh(arg0);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // Read with this class's loader so the EQMessage class can be resolved; a null
                    // message arrives as null.
                    EQMessage arg0 = (EQMessage) data.readValue(getClass().getClassLoader());
                    setReadMessage(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MessageService {
            private final IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refresh(MessageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, so the service-side stub passes
                    // null to refresh. asBinder lets a local Stub and a proxy of another process's
                    // callback be forwarded alike.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setReadMessage(EQMessage message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The message is the only value after the token, matching the single readValue
                    // in the stub's case 1.
                    data.writeValue(message);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
