/*
 * Lists tickets with a GET request. Its last_update parameter is the given date passed through
 * timeInSeconds as decimal text, and a null dqaId is sent empty.
 */
package app.ticket.request

import com.v3d.android.library.core.extensions.timeInSeconds
import java.util.Date

/**
 * Asks for the tickets of [dqaId] updated since [lastUpdate], with their new messages.
 */
class GetTicketRequest(dqaId: String?, lastUpdate: Date)
    : TicketRequest("/ticket/list", Method.GET, mapOf(DQA_ID to dqaId.orEmpty(), LAST_UPDATE to lastUpdate.timeInSeconds().toString())) {

    companion object {
        const val LAST_UPDATE = "last_update"
    }
}
