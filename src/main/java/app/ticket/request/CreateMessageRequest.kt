/*
 * Posts one new message of a ticket as form data. The caller's requestId is sent as the message
 * id, and the message date goes through timeInSeconds and is sent as decimal text.
 */
package app.ticket.request

import com.v3d.android.library.core.extensions.timeInSeconds
import com.v3d.android.library.ticket.database.model.DatabaseTicket
import com.v3d.android.library.ticket.model.Message

/**
 * Adds [message] to the conversation of [ticket] under the identifier [requestId].
 */
class CreateMessageRequest(message: Message, requestId: String, ticket: DatabaseTicket, dqaId: String?)
    : TicketRequest("/ticket/message", Method.POST_FORM_DATA, mapOf(
        DQA_ID to dqaId.orEmpty(),
        TICKET_ID to ticket.identifier,
        MESSAGE_ID to requestId,
        TIMESTAMP to message.date.timeInSeconds().toString(),
        CONTENT to message.text
    )) {

    /**
     * Form field names used alongside the ones shared in TicketRequest.
     */
    companion object {
        const val TIMESTAMP = "timestamp"
        const val CONTENT = "content"
    }
}
