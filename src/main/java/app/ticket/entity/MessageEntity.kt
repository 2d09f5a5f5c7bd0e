/*
 * Room table of ticket messages, keyed by a caller-supplied string identifier, each holding its
 * date, text, direction and read flag and linked to a parent ticket. The date column relies on a
 * type converter to be stored as a number.
 */
package app.ticket.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.v3d.android.library.ticket.model.Message
import java.util.Date

/**
 * Deleting a ticket cascades to its messages, and the index speeds lookups by ticket.
 */
@Entity(
    tableName = "messages",
    indices = [Index("message_ticket_identifier")],
    foreignKeys = [ForeignKey(
        entity = TicketEntity::class,
        parentColumns = ["ticket_identifier"],
        childColumns = ["message_ticket_identifier"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class MessageEntity(
    @PrimaryKey @ColumnInfo(name = "message_identifier") val identifier: String,
    @ColumnInfo(name = "message_ticket_identifier") val ticketIdentifier: String,
    @ColumnInfo(name = "message_date") val date: Date,
    @ColumnInfo(name = "message_text") val text: String,
    @ColumnInfo(name = "message_direction") val direction: Message.Direction,
    @ColumnInfo(name = "message_read") val read: Boolean
)
