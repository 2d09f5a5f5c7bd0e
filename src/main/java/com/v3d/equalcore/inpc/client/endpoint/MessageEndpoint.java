/*
 * Binds to the message service and relays its callbacks to client listeners. refresh stores the
 * caller's listener in a field, then asks the remote service to refresh with a MessageCallback
 * stub; each stub method forwards to that caller and resets the field to a shared no-op listener.
 * If the connection drops while a refresh is pending, onServiceDisconnected reports a 6004 error
 * to the stored listener and resets it as well. remoteService is set only in receiveBinder.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.v3d.equalcore.aidl.message.MessageCallback;
import com.v3d.equalcore.aidl.message.MessageService;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageListener;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Facility to bind with the {@link MessageService}.
 */
public class MessageEndpoint extends BoundServiceConnector {

    /**
     * Shared do-nothing listener kept in the field whenever no refresh is pending, so disconnect
     * reporting never needs a null check.
     */
    private static EQMessageListener noOpListener = new EQMessageListener() {

        @Override
        public void onMessagesReceived(List<EQMessage> messages) {
            // no-op
        }

        @Override
        public void onNoNewMessages() {
            // no-op
        }

        @Override
        public void onFailed(EQError error) {
            // no-op
        }
    };

    private MessageService remoteService;

    /**
     * Holds the callback of the latest refresh; a second refresh before the first answers replaces
     * it, so a disconnect reports only to the newest caller.
     */
    private EQMessageListener listener = noOpListener;

    public MessageEndpoint(Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    @Override
    public String getServiceAction() {
        return "MESSAGE_MANAGER";
    }

    @Override
    protected void onServiceDisconnected() {
        // Fails the pending refresh, if any, then resets so the same listener is not failed a
        // second time.
        listener.onFailed(new ParcelableEQError(6004, "Communication has been released"));
        listener = noOpListener;
    }

    @Override
    public void receiveBinder(IBinder service) {
        remoteService = MessageService.Stub.asInterface(service);
    }

    /**
     * Allows to refresh the list of messages.
     *
     * @param callback which refresh the list of client messages
     */
    public void refresh(final EQMessageListener callback) {
        // Stored before the remote call so a disconnect during the call can still reach this
        // callback.
        listener = callback;

        callRemoteMethod("MESSAGE_MANAGER", "REFRESH", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                remoteService.refresh(new MessageCallback.Stub() {
                    @Override
                    public void onMessagesReceived(List<EQMessage> messages) throws RemoteException {
                        // The stub forwards to the captured callback, not to the field, then
                        // clears the field so a later disconnect does not report again.
                        callback.onMessagesReceived(messages);
                        listener = noOpListener;
                    }

                    @Override
                    public void onNoNewMessages() throws RemoteException {
                        callback.onNoNewMessages();
                        listener = noOpListener;
                    }

                    @Override
                    public void onError(EQError error) throws RemoteException {
                        callback.onFailed(error);
                        listener = noOpListener;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Mark a message as read.
     *
     * @param message to mark
     */
    public void setReadMessage(final EQMessage message) {
        callRemoteMethod("MESSAGE_MANAGER", "SET_READ_MESSAGE", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The message object is sent as is to the remote service, which does the marking.
                remoteService.setReadMessage(message);
                return null;
            }
        });
    }
}
