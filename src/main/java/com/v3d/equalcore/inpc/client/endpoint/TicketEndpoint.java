/*
 * Forwards ticket operations from the client to a remote ticket manager reached through an AIDL
 * binder. receiveBinder stores the ITicketManager proxy, and each public method hands a lambda to
 * the inherited callRemoteMethod. Queries also pass a fallback value (null, an empty list or
 * false), while create, delete, add-message and acknowledge wrap the caller's optional completion
 * callback in an AIDL callback stub. updateTickets registers a stub that relays each ticket-list
 * update to the caller's listener. Every fetch and remote helper reads ticketService, which is set
 * only when a binder arrives.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.ArrayList;
import java.util.List;

public class TicketEndpoint extends BoundServiceConnector {

    /**
     * This AIDL proxy is assigned in receiveBinder and used by every helper below, and it stays
     * null until a binder has been received.
     */
    private com.v3d.equalcore.aidl.ticket.ITicketManager ticketService;

    public TicketEndpoint(Context context, SessionFactory sessionFactory,
                          ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    private Questionnaire fetchQuestionnaire() throws Exception {
        return ticketService.getQuestionnaire();
    }

    /**
     * The AIDL call returns a raw List, and getTickets returns it as List<DatabaseTicket> with no
     * check on the element types.
     */
    private List fetchTickets() throws Exception {
        return ticketService.getTickets();
    }

    /**
     * These helpers return boxed Booleans so they match callRemoteMethod's generic result, and the
     * public boolean getters unbox the value on return.
     */
    private Boolean fetchAnswerModeEnabled() throws Exception {
        return ticketService.isAnswerModeEnabled();
    }

    private Boolean fetchLocationEnabled() throws Exception {
        return ticketService.isLocationEnabled();
    }

    private Boolean fetchServiceActivated() throws Exception {
        return ticketService.isServiceActivated();
    }

    private Boolean fetchShowStatus() throws Exception {
        return ticketService.isShowStatus();
    }

    public void acknowledgeMessage(@NonNull final DatabaseMessage message, @NonNull final DatabaseTicket ticket, @Nullable final EQTicketManagerCompletionCallback completionCallback) {
        // Void operations use the overload with no fallback. Success or failure arrives later
        // through the completion callback, not through a return value.
        callRemoteMethod("TICKET_MANAGER", "ACKNOWLEDGE_MESSAGE", () -> acknowledgeMessageRemote(message, ticket, completionCallback));
    }

    public void addMessage(final String message, final DatabaseTicket ticket, @Nullable final EQTicketManagerCompletionCallback completionCallback) {
        callRemoteMethod("TICKET_MANAGER", "ADD_NEW_MESSAGE", () -> addMessageRemote(message, ticket, completionCallback));
    }

    public void createTicket(@NonNull final Ticket ticket, @Nullable final EQTicketManagerCompletionCallback completionCallback) {
        callRemoteMethod("TICKET_MANAGER", "CREATE_TICKET", () -> createTicketRemote(ticket, completionCallback));
    }

    public void deleteTicket(final DatabaseTicket ticket, @Nullable final EQTicketManagerCompletionCallback completionCallback) {
        callRemoteMethod("TICKET_MANAGER", "DELETE", () -> deleteTicketRemote(ticket, completionCallback));
    }

    @Nullable
    public Questionnaire getQuestionnaire() {
        // null is the fallback value passed to the executor for this nullable getter.
        return callRemoteMethod("TICKET_MANAGER", "GET_QUESTIONNAIRE", () -> fetchQuestionnaire(), null);
    }

    @Nullable
    public DatabaseTicket getTicket(@NonNull final String ticket_id) {
        // This uses the GET_TICKETS operation key, the same key as getTickets and updateTickets.
        return callRemoteMethod("TICKET_MANAGER", "GET_TICKETS", () -> fetchTicket(ticket_id), null);
    }

    @NonNull
    public List<DatabaseTicket> getTickets() {
        // A new empty list is passed as the fallback for this non-null getter.
        return callRemoteMethod("TICKET_MANAGER", "GET_TICKETS", () -> fetchTickets(), new ArrayList<>());
    }

    public boolean isAnswerModeEnabled() {
        // false is the fallback value, and the Boolean from the remote call is unboxed to the
        // primitive return.
        return callRemoteMethod("TICKET_MANAGER", "IS_ANSWER_MODE_ENABLED", () -> fetchAnswerModeEnabled(), false);
    }

    public boolean isLocationEnabled() {
        return callRemoteMethod("TICKET_MANAGER",
                "IS_LOCATION_ENABLED", () -> fetchLocationEnabled(), false);
    }

    public boolean isServiceActivated() {
        return callRemoteMethod("TICKET_MANAGER",
                "IS_SERVICE_ACTIVATED", () -> fetchServiceActivated(), false);
    }

    public boolean isShowStatus() {
        return callRemoteMethod("TICKET_MANAGER",
                "IS_SHOW_STATUS", () -> fetchShowStatus(), false);
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // Stub.asInterface wraps the binder in a proxy, or returns the local implementation when
        // the service lives in the same process.
        ticketService = com.v3d.equalcore.aidl.ticket.ITicketManager.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceDisconnected() {
        //Nothing to do
    }

    public void updateTickets(@NonNull final EQTicketManagerUpdateCallback InClientCallback) {
        // Registration goes through the same executor, and each update the service pushes later
        // arrives on the stub built in subscribeUpdates.
        callRemoteMethod("TICKET_MANAGER", "GET_TICKETS", () -> subscribeUpdates(InClientCallback));
    }

    private Void createTicketRemote(Ticket ticket,
                                    final EQTicketManagerCompletionCallback completionCallback) throws Exception {
        // The stub relays each outcome to the caller's callback and drops it when no callback was
        // given. Incoming binder calls may run on a binder thread rather than on the caller's
        // thread, so the caller's callback can run there.
        ticketService.createTicket(ticket, new com.v3d.equalcore.aidl.ticket.ITicketCompletionCallback.Stub() {

            @Override
            public void onFailure(EQError eqError) {
                if (completionCallback != null) {
                    completionCallback.onFailure(eqError);
                }
            }

            @Override
            public void onSuccess() {
                if (completionCallback != null) {
                    completionCallback.onSuccess();
                }
            }
        });
        // Returns null as the Void result, and completion is reported only through the callback.
        return null;
    }

    private Void subscribeUpdates(final EQTicketManagerUpdateCallback InClientCallback) throws Exception {
        ticketService.updateTickets(new com.v3d.equalcore.aidl.ticket.ITicketUpdateCallback.Stub() {

            @Override
            public void onTicketsUpdated(List<DatabaseTicket> vTickets) {
                // Unlike the completion callbacks, the listener is called without a null check,
                // and updateTickets marks it as non-null.
                InClientCallback.onUpdate(vTickets);
            }
        });
        return null;
    }

    private DatabaseTicket fetchTicket(String ticket_id) throws Exception {
        // Any exception from the remote call propagates to callRemoteMethod, which received null
        // as the fallback for this lookup.
        return ticketService.getTicket(ticket_id);
    }

    private Void deleteTicketRemote(DatabaseTicket ticket,
                                    final EQTicketManagerCompletionCallback completionCallback) throws Exception {
        // Same relay as createTicketRemote: each outcome goes to the optional completion callback,
        // if one was given.
        ticketService.deleteTicket(ticket, new com.v3d.equalcore.aidl.ticket.ITicketCompletionCallback.Stub() {

            @Override
            public void onFailure(EQError eqError) {
                if (completionCallback != null) {
                    completionCallback.onFailure(eqError);
                }
            }

            @Override
            public void onSuccess() {
                if (completionCallback != null) {
                    completionCallback.onSuccess();
                }
            }
        });
        return null;
    }

    private Void acknowledgeMessageRemote(DatabaseMessage message, DatabaseTicket ticket,
                                          final EQTicketManagerCompletionCallback completionCallback) throws Exception {
        // The message and its ticket are sent together, and the result is reported through the
        // same null-checked relay.
        ticketService.acknowledgeMessage(message, ticket, new com.v3d.equalcore.aidl.ticket.ITicketCompletionCallback.Stub() {

            @Override
            public void onFailure(EQError eqError) {
                if (completionCallback != null) {
                    completionCallback.onFailure(eqError);
                }
            }

            @Override
            public void onSuccess() {
                if (completionCallback != null) {
                    completionCallback.onSuccess();
                }
            }
        });
        return null;
    }

    private Void addMessageRemote(String message, DatabaseTicket ticket,
                                  final EQTicketManagerCompletionCallback completionCallback) throws Exception {
        // The message text is sent with its ticket, and the outcome reaches the caller only
        // through the completion callback.
        ticketService.addMessage(message, ticket, new com.v3d.equalcore.aidl.ticket.ITicketCompletionCallback.Stub() {

            @Override
            public void onFailure(EQError eqError) {
                if (completionCallback != null) {
                    completionCallback.onFailure(eqError);
                }
            }

            @Override
            public void onSuccess() {
                if (completionCallback != null) {
                    completionCallback.onSuccess();
                }
            }
        });
        return null;
    }

    @Override
    public String getServiceAction() {
        return "TICKET_MANAGER";
    }
}
