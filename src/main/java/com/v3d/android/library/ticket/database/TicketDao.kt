/*
 * Room data access for support tickets, their question and answer pairs, and their messages. The
 * open methods turn domain Ticket and Message objects into entity rows and write them through the
 * internal abstract insert overloads, each inside one transaction. Reads return TicketWithAnswers
 * relations or message rows looked up by identifier. Updates change a ticket's status fields or a
 * message's read flag, also by identifier.
 */
package com.v3d.android.library.ticket.database

import androidx.annotation.Keep
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.v3d.android.library.ticket.database.model.DatabaseMessage
import com.v3d.android.library.ticket.database.model.DatabaseTicket
import com.v3d.android.library.ticket.model.Message
import com.v3d.android.library.ticket.model.Ticket
import app.ticket.entity.AnswerEntity
import app.ticket.entity.MessageEntity
import app.ticket.entity.PositionEntity
import app.ticket.entity.TicketEntity
import app.support.relation.TicketWithAnswers
import java.util.Date

@Dao
@Keep
abstract class TicketDao {

    // -------------------- Ticket --------------------
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    internal abstract fun insert(ticket: TicketEntity)

    /**
     * An answer whose key conflicts with an existing row replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    internal abstract fun insert(vararg answers: AnswerEntity)

    /**
     * A message whose key conflicts with an existing row is skipped, and the stored row stays
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    internal abstract fun insert(vararg messages: MessageEntity): Array<Long>

    /**
     * The ticket row and all its answers are written in one transaction. Every ticket inserted
     * here starts with the OPENED status, whatever the Ticket holds, and a null position stays
     * null.
     */
    @Transaction
    open fun insert(ticket: Ticket, ticketIdentifier: String, externalStatusIdentifier: String, externalStatusLabel: String, lastUpdateDate: Date) {
        val ticketEntity = TicketEntity(
            identifier = ticketIdentifier,
            creationDate = ticket.creationDate,
            issueDate = ticket.issueDate,
            position = ticket.position?.let { PositionEntity(it) },
            status = DatabaseTicket.TicketStatus.OPENED.value,
            externalStatusIdentifier = externalStatusIdentifier,
            externalStatusLabel = externalStatusLabel,
            lastUpdateDate = lastUpdateDate
        )

        // Insert the ticket
        insert(ticketEntity)

        // Builds one AnswerEntity per answer, each keyed to ticketIdentifier. With no answers, the
        // vararg insert below gets an empty array.
        val answerEntities = ticket.answers.map {
            AnswerEntity(
                ticketIdentifier = ticketIdentifier,
                questionLabel = it.question.label,
                answerLabel = it.answer.label
            )
        }

        // Insert the answers
        insert(*answerEntities.toTypedArray())
    }

    /**
     * Does nothing when no row matches the identifier.
     */
    @Transaction
    @Query("DELETE FROM tickets WHERE ticket_identifier = :ticketIdentifier")
    internal abstract fun delete(ticketIdentifier: String)

    /**
     * Returns the newest tickets first. The transaction lets each ticket and its answers be read
     * consistently.
     */
    @Transaction
    @Query("SELECT * FROM tickets ORDER BY ticket_creation_date DESC")
    internal abstract fun get(): List<TicketWithAnswers>

    /**
     * Returns null when no ticket has this identifier.
     */
    @Transaction
    @Query("SELECT * FROM tickets WHERE ticket_identifier = :identifier LIMIT 1")
    internal abstract fun getTicket(identifier: String): TicketWithAnswers?

    @Transaction
    @Query("UPDATE tickets SET ticket_status = :status, ticket_external_status_identifier = :externalStatusIdentifier, ticket_external_status_label = :externalStatusLabel, ticket_last_update_date = :lastUpdateTimestamp WHERE ticket_identifier = :ticketIdentifier")
    internal abstract fun update(
        ticketIdentifier: String,
        status: Int,
        externalStatusIdentifier: String,
        externalStatusLabel: String,
        lastUpdateTimestamp: Date
    )

    // -------------------- Message --------------------
    @Transaction
    @Query("UPDATE messages SET message_read = 1 WHERE message_identifier = :messageIdentifier")
    internal abstract fun setMessageRead(messageIdentifier: String): Int

    /**
     * Returns null when no message has this identifier.
     */
    @Transaction
    @Query("SELECT * FROM messages WHERE message_identifier = :identifier LIMIT 1")
    internal abstract fun getMessage(identifier: String): MessageEntity?

    @Transaction
    open fun insert(message: Message, messageIdentifier: String, ticketIdentifier: String): DatabaseMessage? {
        // Copies the message fields under the given identifiers, then delegates so the caller
        // receives the row as stored.
        val messageEntity = MessageEntity(
            identifier = messageIdentifier,
            ticketIdentifier = ticketIdentifier,
            date = message.date,
            text = message.text,
            direction = message.direction,
            read = message.read
        )
        return insert(messageEntity)
    }

    @Transaction
    open fun delete(vararg tickets: TicketWithAnswers) {
        // Deletes each ticket by its identifier, all within the one surrounding transaction.
        for (ticket in tickets) {
            delete(ticket.ticket.identifier)
        }
    }

    @Transaction
    internal open fun insert(messageEntity: MessageEntity): DatabaseMessage? {
        // Spreads a single-element array into the vararg insert to reach its returned row ids.
        val results = insert(*arrayOf(messageEntity))
        if (results.isEmpty()) return null
        // Re-reads the row by identifier and wraps it, or gives null if the row is not found.
        return getMessage(messageEntity.identifier)?.let { DatabaseMessage(it) }
    }
}
