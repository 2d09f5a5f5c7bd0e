/*
 * Ticket facade offering flags for location, activation, status display and answer mode, direct
 * reads of the questionnaire and stored tickets, and callback-driven writes. Reads return database
 * models. createTicket takes a plain Ticket, while the other writes take the DatabaseTicket they
 * change.
 */
package com.v3d.equalcore.external.manager;

import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;

import java.util.List;

/**
 * The user's tickets: their creation, their messages and their questionnaire.
 */
public interface EQTicketManager extends EQManagerInterface {

    boolean isLocationEnabled();

    boolean isServiceActivated();

    boolean isShowStatus();

    boolean isAnswerModeEnabled();

    Questionnaire getQuestionnaire();

    DatabaseTicket getTicket(String ticketId);

    List<DatabaseTicket> getTickets();

    /**
     * Refreshes stored tickets; the outcome comes back on the update callback rather than as a
     * return value.
     */
    void updateTickets(EQTicketManagerUpdateCallback callback);

    void createTicket(Ticket ticket, EQTicketManagerCompletionCallback callback);

    void addMessage(String messageBody, DatabaseTicket ticket, EQTicketManagerCompletionCallback callback);

    /**
     * Needs both the message and the ticket it belongs to.
     */
    void acknowledgeMessage(DatabaseMessage message, DatabaseTicket ticket, EQTicketManagerCompletionCallback callback);

    void deleteTicket(DatabaseTicket ticket, EQTicketManagerCompletionCallback callback);
}
