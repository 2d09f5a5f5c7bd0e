/*
 * Acknowledges one message of a ticket with a form POST to /ticket/acknowledge. A null dqaId or a
 * null message identifier is sent as an empty string.
 */
package app.ticket.request

import com.v3d.android.library.ticket.database.model.DatabaseMessage

/**
 * Tells the server that an incoming message was received or read.
 */
class AcknowledgeRequest(message: DatabaseMessage, ticketIdentifier: String, type: AcknowledgeType, dqaId: String?)
    : TicketRequest("/ticket/acknowledge", Method.POST_FORM_DATA, mapOf(
        DQA_ID to dqaId.orEmpty(),
        TICKET_ID to ticketIdentifier,
        MESSAGE_ID to (message.identifier ?: ""),
        TYPE to type.name
    )) {

    /**
     * The constant's name is sent in the type field.
     */
    enum class AcknowledgeType {
        RECEIVED, READ
    }

    companion object {
        const val TYPE = "type"
    }
}
