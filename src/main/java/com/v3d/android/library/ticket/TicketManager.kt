/*
 * Keeps a local Room store of support tickets in step with a remote ticket API reached through a
 * Client. Each write (create, add message, cancel, acknowledge) sends a request first, changes
 * local rows only when the server's code says it succeeded, and then reports an ApiResult to an
 * optional callback. Reads come from the local database. getTickets with a callback pulls server
 * changes made since a timestamp kept in TicketPreferences, applies status updates, stores
 * incoming messages, acknowledges each one as received, and purges tickets that have aged out.
 * Several paths cast the DAO to TicketDaoImpl and run its prepared statements directly inside
 * explicit transactions.
 */
package com.v3d.android.library.ticket

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.collection.ArrayMap
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.ticket.storage.TicketPreferences
import app.ticket.converter.TicketDaoImpl
import app.ticket.entity.AnswerEntity
import app.ticket.entity.MessageEntity
import app.ticket.entity.PositionEntity
import app.ticket.entity.TicketEntity
import app.support.relation.TicketWithAnswers
import app.ticket.request.AcknowledgeRequest
import app.ticket.request.CancelTicketRequest
import app.ticket.request.CreateMessageRequest
import app.ticket.request.CreateTicketRequest
import app.ticket.request.GetTicketRequest
import com.v3d.android.library.core.client.ApiResult
import com.v3d.android.library.core.client.Client
import com.v3d.android.library.core.extensions.toDate
import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.ticket.apis.TicketApiResponse
import com.v3d.android.library.ticket.configuration.TicketConfiguration
import com.v3d.android.library.ticket.database.TicketDatabase
import com.v3d.android.library.ticket.database.model.DatabaseMessage
import com.v3d.android.library.ticket.database.model.DatabaseTicket
import com.v3d.android.library.ticket.model.Message
import com.v3d.android.library.ticket.model.Ticket
import fr.v3d.model.proto.agent.Radio
import fr.v3d.model.proto.agent.TicketResponse
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Kept by the annotation so that shrinking tools do not strip or rename the class. The primary
 * constructor takes ready-made dependencies, and the secondary one builds them from a Context.
 */
@Keep
class TicketManager(var configuration: TicketConfiguration, private val client: Client,
    ticketDatabase : TicketDatabase, private val preferences: TicketPreferences) {

    companion object {
        /**
         * Log tag used for the per-ticket trace written while server updates are applied.
         */
        const val TAG = "TicketManager"
    }

    /**
     * Uses the application context so the database does not hold on to a shorter-lived Context.
     * allowMainThreadQueries lets the synchronous DAO calls below run on the main thread.
     * Multi-instance invalidation keeps other instances of the same "ticket_database" file
     * informed of changes.
     */
    constructor(context: Context, configuration: TicketConfiguration, client: Client) :
            this(configuration, client, Room
                .databaseBuilder(context.applicationContext, TicketDatabase::class.java, "ticket_database")
                .enableMultiInstanceInvalidation()
                .allowMainThreadQueries()
                .build(), TicketPreferences(context))

    /**
     * Every local read and write goes through this DAO. Some methods downcast it to reach the
     * statements and the database object it holds.
     */
    private val ticketDao = ticketDatabase.ticketDao

    /**
     * Sends a new message on an open ticket and inserts it locally only after the server accepts
     * it, so the local store never holds a message the server rejected.
     */
    fun addMessage(message: Message, ticket : DatabaseTicket, callback: ((ApiResult<Void, TicketApiResponse>) -> Unit)? = null) {
        // Tickets in CLOSED or CANCELED state are refused without any network call, and the
        // callback gets a Failure naming the status.
        if (ticket.status != DatabaseTicket.TicketStatus.CLOSED && ticket.status != DatabaseTicket.TicketStatus.CANCELED) {
            // The request id joins the message time in milliseconds with the ticket identifier.
            // For example, time 5000 and ticket "abc" give "5000abc". The same id is stored with
            // the local row.
            val requestId = message.date.time.toString() + ticket.identifier
            val request = CreateMessageRequest(message, requestId, ticket, this.configuration.dqaId)
            this.client.executeAPI(request, callback = object : Client.APICallback<TicketResponse>() {
                override fun onCompleted(result: TicketResponse?) {
                    // Only code 200 counts as success. A null result or any other code goes to the
                    // Failure branch, carrying the server's code and message through
                    // mapFromTicketResponse.
                    if(result?.code == 200) {
                        ticketDao.insert(message, requestId, ticket.identifier)
                        callback?.invoke(ApiResult.Success())
                    } else {
                        callback?.invoke(ApiResult.Failure(null, mapFromTicketResponse(result), "Received error from server"))
                    }
                }

                override fun onFailure(exception: Throwable) {
                    super.onFailure(exception)
                    callback?.invoke(ApiResult.Failure(exception, null, "Ticket aknowledgement failed"))
                }
            })
        } else {
            callback?.invoke(ApiResult.Failure(null, null, "Invalid ticket status : "+ticket.status))
        }
    }

    /**
     * Creates a ticket on the server and stores it locally with the external status and last
     * update time the server returned, not values computed on the device.
     */
    fun createTicket(ticket: Ticket, radio : Radio?, callback: ((ApiResult<Void, TicketApiResponse>) -> Unit)? = null) {
        // The request id is built from the dqaId and the ticket's creation time in milliseconds,
        // and it is kept with the stored row.
        val requestId = configuration.dqaId + ticket.creationDate.time
        val request = CreateTicketRequest(ticket, radio, requestId, this.configuration.dqaId, configuration.campaignIdentifier)
        this.client.executeAPI(request, callback = object : Client.APICallback<TicketResponse>() {
            override fun onCompleted(result: TicketResponse?) {
                val isSuccess = result?.code == 200
                // The ticket is stored, and success reported, only when a 200 response carries at
                // least one ticket; anything else reports failure. The server's external status and
                // last update time come from the first entry.
                val createdTicket = result?.ticketsList?.firstOrNull()?.takeIf { isSuccess }
                createdTicket?.let {
                    // lastUdpateTimestamp is converted to a Date through the core toDate extension
                    // before it is stored as the ticket's last update date.
                    ticketDao.insert(ticket, requestId, it.externalStatus.id, it.externalStatus.label, it.lastUdpateTimestamp.toDate())
                    callback?.invoke(ApiResult.Success())
                }
                // Covers a null result, a non-200 code and a 200 response with an empty ticket
                // list. All three report failure, and nothing is inserted.
                if(createdTicket == null) {
                    callback?.invoke(ApiResult.Failure(null, mapFromTicketResponse(result), "Received error from server"))
                }
            }

            // A transport failure leaves the local store untouched.
            override fun onFailure(exception: Throwable) {
                callback?.invoke(ApiResult.Failure(exception, null, "Ticket creation failed"))
            }
        })
    }

    /**
     * Loads one ticket with its answers and messages from the local database. It returns null when
     * no row has the identifier. The query, the bulk load of related rows and the row mapping run
     * in one transaction so they see a consistent snapshot.
     */
    fun getTicket(identifier: String) : DatabaseTicket? {
        val dao = ticketDao as TicketDaoImpl
        // Selects every ticket and position column by name. LIMIT 1 means the cursor holds zero or
        // one row.
        val query = RoomSQLiteQuery.acquire("SELECT `tickets`.`ticket_identifier` AS `ticket_identifier`, `tickets`.`ticket_creation_date` AS `ticket_creation_date`, `tickets`.`ticket_issue_date` AS `ticket_issue_date`, `tickets`.`ticket_status` AS `ticket_status`, `tickets`.`ticket_external_status_identifier` AS `ticket_external_status_identifier`, `tickets`.`ticket_external_status_label` AS `ticket_external_status_label`, `tickets`.`ticket_last_update_date` AS `ticket_last_update_date`, `tickets`.`position_latitude` AS `position_latitude`, `tickets`.`position_longitude` AS `position_longitude`, `tickets`.`position_radius` AS `position_radius`, `tickets`.`position_address` AS `position_address`, `tickets`.`position_zip_code` AS `position_zip_code`, `tickets`.`position_city` AS `position_city`, `tickets`.`position_country_code` AS `position_country_code` FROM tickets WHERE ticket_identifier = ? LIMIT 1", 1)
        query.bindString(1, identifier)
        // Throws if it is called from inside a suspending Room transaction, because this method
        // opens a blocking one.
        dao.database.assertNotSuspendingTransaction()
        dao.database.beginTransaction()
        var relation: TicketWithAnswers? = null
        try {
            // The third argument asks for a cursor that can be moved backwards as well as
            // forwards. The code needs this because it walks the rows twice.
            val cursor = DBUtil.query(dao.database, query, true, null)
            try {
                // Resolving each column index once by name keeps the row mapping independent of
                // column order. A column that is missing throws at this point.
                val identifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_identifier")
                val creationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_creation_date")
                val issueDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_issue_date")
                val statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_status")
                val externalStatusIdentifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_external_status_identifier")
                val externalStatusLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_external_status_label")
                val lastUpdateDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ticket_last_update_date")
                val latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_latitude")
                val longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_longitude")
                val radiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_radius")
                val addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_address")
                val zipCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_zip_code")
                val cityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_city")
                val countryCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position_country_code")

                // Collect the ticket identifiers so that the related rows can be loaded in bulk
                val answers = ArrayMap<String, ArrayList<AnswerEntity>>()
                val messages = ArrayMap<String, ArrayList<MessageEntity>>()
                // One empty list is created per distinct identifier. With LIMIT 1 the maps end up
                // holding one key or none.
                while (cursor.moveToNext()) {
                    val answersKey = cursor.getString(identifierIndex)
                    if (answers[answersKey] == null) {
                        answers[answersKey] = ArrayList()
                    }
                    val messagesKey = cursor.getString(identifierIndex)
                    if (messages[messagesKey] == null) {
                        messages[messagesKey] = ArrayList()
                    }
                }
                // Rewinds to before the first row so the mapping pass below starts from the
                // beginning.
                cursor.moveToPosition(-1)
                // The lists are read back from these same maps after the calls, so the DAO methods
                // fill them in place.
                dao.loadAnswersForTickets(answers)
                dao.loadMessagesForTickets(messages)

                // With no row, relation stays null and the method returns null.
                if (cursor.moveToFirst()) {
                    // Row-level nullness is decided only when every column is null. A row with any
                    // value present becomes a TicketEntity.
                    val ticketEntity = if (cursor.isNull(identifierIndex) && cursor.isNull(creationDateIndex)
                        && cursor.isNull(issueDateIndex) && cursor.isNull(statusIndex)
                        && cursor.isNull(externalStatusIdentifierIndex) && cursor.isNull(externalStatusLabelIndex)
                        && cursor.isNull(lastUpdateDateIndex) && cursor.isNull(latitudeIndex)
                        && cursor.isNull(longitudeIndex) && cursor.isNull(radiusIndex)
                        && cursor.isNull(addressIndex) && cursor.isNull(zipCodeIndex)
                        && cursor.isNull(cityIndex) && cursor.isNull(countryCodeIndex)) {
                        null
                    } else {
                        val ticketIdentifier = cursor.getString(identifierIndex)
                        val creationDate = Date(cursor.getLong(creationDateIndex))
                        val issueDate = Date(cursor.getLong(issueDateIndex))
                        val status = cursor.getInt(statusIndex)
                        val externalStatusIdentifier = cursor.getString(externalStatusIdentifierIndex)
                        val externalStatusLabel = cursor.getString(externalStatusLabelIndex)
                        val lastUpdateDate = Date(cursor.getLong(lastUpdateDateIndex))
                        // The position is null only when all seven position columns are null.
                        // Otherwise each field is read as stored.
                        val position = if (cursor.isNull(latitudeIndex) && cursor.isNull(longitudeIndex)
                            && cursor.isNull(radiusIndex) && cursor.isNull(addressIndex)
                            && cursor.isNull(zipCodeIndex) && cursor.isNull(cityIndex)
                            && cursor.isNull(countryCodeIndex)) {
                            null
                        } else {
                            PositionEntity(
                                cursor.getDouble(latitudeIndex),
                                cursor.getDouble(longitudeIndex),
                                cursor.getFloat(radiusIndex),
                                cursor.getString(addressIndex),
                                cursor.getString(zipCodeIndex),
                                cursor.getString(cityIndex),
                                cursor.getString(countryCodeIndex)
                            )
                        }
                        TicketEntity(ticketIdentifier, creationDate, issueDate, position, status,
                            externalStatusIdentifier, externalStatusLabel, lastUpdateDate)
                    }
                    // Falls back to an empty list if the bulk load left no entry for this
                    // identifier.
                    val answerList = answers[cursor.getString(identifierIndex)] ?: ArrayList()
                    val messageList = messages[cursor.getString(identifierIndex)] ?: ArrayList()
                    // ticketEntity is null only for an all-null row, and the non-null assertion
                    // throws in that case.
                    relation = TicketWithAnswers(ticketEntity!!, answerList, messageList)
                }
                // Committed only after mapping succeeds. Any exception skips this, and
                // endTransaction then rolls back.
                dao.database.setTransactionSuccessful()
            } finally {
                // The cursor and the pooled query are released even when mapping throws.
                cursor.close()
                query.release()
            }
        } finally {
            dao.database.endTransaction()
        }
        // The relation is wrapped into the public DatabaseTicket type.
        return if(relation != null) DatabaseTicket(relation) else null
    }

    /**
     * Fetches tickets changed on the server since the last successful sync and applies them
     * locally. It then hands the callback every local ticket plus the ones that gained new
     * messages in this sync.
     */
    fun getTickets(callback: ((List<DatabaseTicket>, List<DatabaseTicket>) -> Unit)? = null) {
        // Captured before the request goes out, so the saved sync point is the time of asking, not
        // the time of the reply.
        val now = Date()
        // Default 0 maps to the epoch, so the first sync asks for everything.
        val lastUpdate = Date(this.preferences.getLong("LAST_UPDATE_KEY", 0))
        val request = GetTicketRequest(this.configuration.dqaId, lastUpdate)

        this.client.executeAPI(request, callback = object : Client.APICallback<TicketResponse>() {
            override fun onCompleted(result: TicketResponse?) {
                val isSuccess = result?.code == 200
                val updatedTickets = mutableSetOf<DatabaseTicket>()
                if(isSuccess) {
                    result?.ticketsList?.let { tickets ->
                        if(tickets.isNotEmpty())
                            // The sync point advances only when the server returned at least one
                            // ticket. An empty reply keeps the previous value.
                            preferences.edit().putLong("LAST_UPDATE_KEY", now.time).apply()

                        tickets.forEach { ticket ->
                            EQLog.v(TAG, "Will update ticket '${ticket.ticketId}' with status '${ticket.status}', '${ticket.externalStatus.id}', '${ticket.externalStatus.label}', '${ticket.lastUdpateTimestamp.toDate()}'")

                            val ticketId: String = ticket.ticketId
                            val externalStatusId: String = ticket.externalStatus.id
                            val externalStatusLabel: String = ticket.externalStatus.label
                            val lastUpdateDate = ticket.lastUdpateTimestamp.toDate()
                            val dao = ticketDao as TicketDaoImpl
                            dao.database.assertNotSuspendingTransaction()
                            // The statement parameters are bound in order: 1 status, 2 external
                            // status id, 3 external status label, 4 last update time in
                            // milliseconds through the DAO's converter, and 5 the ticket
                            // identifier that selects the row.
                            val statement = dao.updateTicketStatement.acquire()
                            statement.bindLong(1, ticket.status.toLong())
                            statement.bindString(2, externalStatusId)
                            statement.bindString(3, externalStatusLabel)
                            statement.bindLong(4, dao.dateConverter.toTimestamp(lastUpdateDate))
                            statement.bindString(5, ticketId)
                            dao.database.beginTransaction()
                            try {
                                // Updates the existing row only. A ticket that is not stored
                                // locally is not created here.
                                statement.executeUpdateDelete()
                                dao.database.setTransactionSuccessful()
                            } finally {
                                dao.database.endTransaction()
                                // Returns the statement to the DAO's pool after the transaction
                                // ends, whether it succeeded or not.
                                dao.updateTicketStatement.release(statement)
                            }

                            // Each server message becomes an incoming, unread MessageEntity. An
                            // insert that returns null skips acknowledgement and the re-read for
                            // that message.
                            ticket.messagesList
                                    .map { MessageEntity(it.messageId, ticket.ticketId, it.creationTimestamp.toDate(), it.content, Message.Direction.INCOMING, false) }
                                    .forEach { entity ->
                                        val message = ticketDao.insert(entity) ?: return@forEach
                                        // Wait for the reception acknowledgement before reading the ticket back
                                        val latch = CountDownLatch(1)
                                        // This uses the private overload with type RECEIVED and no
                                        // handler. With RECEIVED the result goes to the Failure
                                        // branch, and the callback still runs, so the latch is
                                        // released on completion either way.
                                        acknowledgeMessage(message, ticket.ticketId, AcknowledgeRequest.AcknowledgeType.RECEIVED, callback = { latch.countDown() })
                                        // Blocks the API callback thread until the acknowledgement
                                        // callback counts down, so the acknowledgements run one
                                        // after another.
                                        latch.await()

                                        // The ticket is read back from the store so the update
                                        // list reflects the stored status and messages.
                                        getTicket(ticket.ticketId)?.let { updatedTickets.add(it) }
                                    }
                        }

                        // Runs only after a 200 reply with a non-null ticket list, even when that
                        // list is empty.
                        purgeTickets()
                    }
                }

                // Runs on every completion, including a non-200 reply, in which case the update
                // list is empty and the first list is the unchanged local store.
                callback?.invoke(getTickets(), updatedTickets.toList())
            }
        })
    }

    /**
     * Deletes local tickets whose last update is older than configuration.purge days. With purge
     * unset, nothing happens.
     */
    internal fun purgeTickets() {
        val purgeAge = configuration.purge ?: return

        // For example, purge 30 gives 30 × 86,400,000 = 2,592,000,000 ms before now.
        val limitDate = Date(Date().time - TimeUnit.DAYS.toMillis(purgeAge.toInt().toLong()))

        // Loads every ticket and filters in memory. A ticket updated exactly at the limit is kept.
        val purgableTickets = ticketDao.get().filter { it.ticket.lastUpdateDate < limitDate }
        if(purgableTickets.isEmpty()) return

        ticketDao.delete(*purgableTickets.toTypedArray())
    }

    /**
     * Sends a read or received acknowledgement for one message. Only a READ acknowledgement
     * changes local data, by marking the message read.
     */
    private fun acknowledgeMessage(message: DatabaseMessage, identifier : String, type : AcknowledgeRequest.AcknowledgeType,  handler: Handler? = null, callback: ((ApiResult<Void, TicketApiResponse>) -> Unit)? = null) {
        val request = AcknowledgeRequest(message, identifier, type, this.configuration.dqaId)
        // The handler is passed through to the client. A null handler leaves the choice of
        // callback thread to the client.
        this.client.executeAPI(request, handler, object : Client.APICallback<TicketResponse>() {
            override fun onCompleted(result: TicketResponse?) {
                // Codes 200 and 107 are both accepted, but only for READ. Any other combination
                // reports Failure with the server's code and message.
                if((result?.code == 200 || result?.code == 107) &&  type == AcknowledgeRequest.AcknowledgeType.READ) {
                    val dao = ticketDao as TicketDaoImpl
                    val messageIdentifier = message.identifier
                    dao.database.assertNotSuspendingTransaction()
                    val statement = dao.markReadStatement.acquire()
                    // A null message identifier is bound as SQL NULL instead of a string.
                    if (messageIdentifier == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindString(1, messageIdentifier)
                    }
                    dao.database.beginTransaction()
                    try {
                        // The callback is invoked only after the read flag is committed.
                        statement.executeUpdateDelete()
                        dao.database.setTransactionSuccessful()
                    } finally {
                        dao.database.endTransaction()
                        dao.markReadStatement.release(statement)
                    }
                    callback?.invoke(ApiResult.Success())
                } else {
                    callback?.invoke(ApiResult.Failure(null, mapFromTicketResponse(result), "Received error from the server"))
                }
            }

            override fun onFailure(exception: Throwable) {
                super.onFailure(exception)
                callback?.invoke(ApiResult.Failure(exception, null, "Ticket aknowledgement failed"))
            }
        })
    }

    /**
     * The public overload always sends READ and posts the client's callback through a handler on
     * the main looper.
     */
    fun acknowledgeMessage(message: DatabaseMessage, ticket: DatabaseTicket, callback: ((ApiResult<Void, TicketApiResponse>) -> Unit)? = null)
            = acknowledgeMessage(message, ticket.identifier, AcknowledgeRequest.AcknowledgeType.READ, Handler(Looper.getMainLooper()), callback)

    /**
     * Cancels a ticket on the server and removes the local row only when the server returns 200.
     */
    fun deleteTicket(ticket: DatabaseTicket, callback: ((ApiResult<Void, TicketApiResponse>) -> Unit)? = null) {
        val request = CancelTicketRequest(ticket, this.configuration.dqaId)
        this.client.executeAPI(request, callback = object : Client.APICallback<TicketResponse>() {
            override fun onCompleted(result: TicketResponse?) {
                if(result?.code == 200) {
                    ticketDao.delete(ticket.identifier)
                    callback?.invoke(ApiResult.Success())
                } else {
                    callback?.invoke(ApiResult.Failure(null, mapFromTicketResponse(result), "Ticket deletion failed"))
                }
            }

            override fun onFailure(exception: Throwable) {
                super.onFailure(exception)
                callback?.invoke(ApiResult.Failure(exception, null, "Ticket deletion failed"))
            }
        })
    }

    /**
     * Returns every locally stored ticket, wrapped, without any network call.
     */
    fun getTickets() = ticketDao.get().map { DatabaseTicket(it) }

    /**
     * A null response yields a TicketApiResponse whose code and message are both null.
     */
    fun mapFromTicketResponse(ticketResponse: TicketResponse?): TicketApiResponse {
        return TicketApiResponse(
            code = ticketResponse?.code,
            message = ticketResponse?.message?.value
        )
    }

}
