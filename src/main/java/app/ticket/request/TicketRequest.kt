/*
 * Base of the ticket calls. Each subclass fixes its endpoint, method and string parameters at
 * construction, and this class decodes every answer body as a protobuf TicketResponse.
 */
package app.ticket.request

import com.v3d.android.library.core.client.API
import com.v3d.android.library.logger.EQLog
import fr.v3d.model.proto.agent.TicketResponse
import okhttp3.Response

/**
 * A call to the ticket server, which answers every call with a [TicketResponse] in protobuf.
 */
abstract class TicketRequest(endpoint: String, method: Method, parameters: Map<String, String>)
    : API<TicketResponse>(endpoint, method, parameters) {

    /**
     * Null when the body is missing or is no TicketResponse.
     */
    override fun getValue(response: Response): TicketResponse? = response.use {
        // Any failure, whether reading the body or parsing it, is logged as a warning and turned
        // into null; response.use closes the response either way.
        try {
            it.body?.bytes()?.let { bytes -> TicketResponse.parseFrom(bytes) }
        } catch (e: Exception) {
            EQLog.w("TicketRequest", "Unreadable answer to $endpoint: $e")
            null
        }
    }

    companion object {
        const val DQA_ID = "dqa_id"
        const val TICKET_ID = "ticket_id"
        const val MESSAGE_ID = "message_id"
    }
}
