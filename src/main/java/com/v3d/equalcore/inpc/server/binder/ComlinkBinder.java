/*
 * Exposes the comlink message manager to other processes through a MessageService binder stub.
 * refresh registers a listener with the manager, and that listener relays each outcome to the
 * caller's MessageCallback: new messages, nothing new, or an error. setReadMessage forwards a read
 * mark straight to the manager. The manager is looked up from EQKernelApi by key on every call
 * rather than held in a field.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.MessageApi;
import com.v3d.equalcore.internal.comlink.ComlinkMessageListener;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.aidl.message.MessageCallback;
import com.v3d.equalcore.aidl.message.MessageService;

import java.util.List;

public class ComlinkBinder extends BaseProxy {

    public ComlinkBinder() {
        // The stub is built once per binder and kept in the inherited delegate field, and
        // createDelegate returns that same instance.
        delegate = new MessageService.Stub() {
            @Override
            public void refresh(final MessageCallback callback) throws RemoteException {
                // refresh has no result of its own, so the caller learns the outcome only when
                // addMessage invokes this listener.
                ComlinkMessageListener resultListener = new ComlinkMessageListener() {

                    // Functional and technical failures both end in callback.onError, wrapped in
                    // ParcelableEQError so they can cross the process boundary, which means the
                    // client cannot tell the two apart by which method is called.
                    @Override
                    public void onFunctionalError(EQFunctionalException exception) {
                        try {
                            callback.onError(new ParcelableEQError(exception));
                        } catch (RemoteException e) {
                            // A RemoteException here, such as a client that has died, is logged
                            // and swallowed so it never propagates back into the manager's
                            // listener call.
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onMessagesReceived(List<EQMessage> messages) {
                        try {
                            callback.onMessagesReceived(messages);
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onNoNewMessages() {
                        try {
                            callback.onNoNewMessages();
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onTechnicalError(EQTechnicalException exception) {
                        try {
                            callback.onError(new ParcelableEQError(exception));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }
                };
                getComlinkManager().addMessage(resultListener);
            }

            @Override
            public void setReadMessage(EQMessage message) throws RemoteException {
                getComlinkManager().setReadMessage(message);
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private MessageApi getComlinkManager() {
        return (MessageApi) EQKernelApi.getManager("comlink_manager");
    }
}
