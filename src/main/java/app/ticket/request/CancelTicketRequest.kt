/*
 * Cancels a ticket with a form POST of its identifier and the DQA id; a null dqaId is sent empty.
 */
package app.ticket.request

import com.v3d.android.library.ticket.database.model.DatabaseTicket

class CancelTicketRequest(ticket: DatabaseTicket, dqaId: String?)
    : TicketRequest("/ticket/cancel", Method.POST_FORM_DATA, mapOf(DQA_ID to dqaId.orEmpty(), TICKET_ID to ticket.identifier))
