/*
 * Forwards every ticket manager call to a TicketEndpoint. Queries about location, activation,
 * status display, answer mode, the questionnaire and stored tickets return the endpoint's answer
 * directly. Operations that update, create or delete tickets, or add or acknowledge a message,
 * return nothing and report through the callback given, so the caller learns the outcome only
 * there.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQTicketManager;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;
import com.v3d.equalcore.inpc.client.endpoint.TicketEndpoint;

import java.util.List;

/**
 * Public ticket manager of the client: every call goes to the TicketEndpoint.
 */
public class TicketManagerProxy implements EQTicketManager, ConnectableManager {

    /**
     * Set once; every method uses it directly.
     */
    @NonNull
    private final TicketEndpoint endpoint;

    public TicketManagerProxy(@NonNull TicketEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public boolean isLocationEnabled() {
        return endpoint.isLocationEnabled();
    }

    @Override
    public boolean isServiceActivated() {
        return endpoint.isServiceActivated();
    }

    @Override
    public boolean isShowStatus() {
        return endpoint.isShowStatus();
    }

    @Override
    public boolean isAnswerModeEnabled() {
        return endpoint.isAnswerModeEnabled();
    }

    @Override
    public Questionnaire getQuestionnaire() {
        return endpoint.getQuestionnaire();
    }

    @Override
    public DatabaseTicket getTicket(String ticketId) {
        // ticketId passes unchanged; what comes back for an unknown id is up to the endpoint.
        return endpoint.getTicket(ticketId);
    }

    @Override
    public List<DatabaseTicket> getTickets() {
        return endpoint.getTickets();
    }

    @Override
    public void updateTickets(EQTicketManagerUpdateCallback callback) {
        endpoint.updateTickets(callback);
    }

    @Override
    public void createTicket(Ticket ticket, EQTicketManagerCompletionCallback callback) {
        endpoint.createTicket(ticket, callback);
    }

    @Override
    public void addMessage(String messageBody, DatabaseTicket ticket, EQTicketManagerCompletionCallback callback) {
        // The message body and the ticket it belongs to travel together, with the ticket object
        // passed exactly as given.
        endpoint.addMessage(messageBody, ticket, callback);
    }

    @Override
    public void acknowledgeMessage(DatabaseMessage message, DatabaseTicket ticket, EQTicketManagerCompletionCallback callback) {
        // Takes the message together with its ticket, both passed as given.
        endpoint.acknowledgeMessage(message, ticket, callback);
    }

    @Override
    public void deleteTicket(DatabaseTicket ticket, EQTicketManagerCompletionCallback callback) {
        endpoint.deleteTicket(ticket, callback);
    }
}
