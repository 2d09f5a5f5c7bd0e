/*
 * Room table of tickets, the parent that answers and messages reference through ticket_identifier,
 * with dates stored through the converter.
 */
package app.ticket.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Position columns are flattened into this table, and Room reads position back as null when all of
 * them are null.
 */
@Entity(tableName = "tickets")
data class TicketEntity(
    @PrimaryKey @ColumnInfo(name = "ticket_identifier") val identifier: String,
    @ColumnInfo(name = "ticket_creation_date") val creationDate: Date,
    @ColumnInfo(name = "ticket_issue_date") val issueDate: Date,
    @Embedded val position: PositionEntity?,
    @ColumnInfo(name = "ticket_status") val status: Int,
    @ColumnInfo(name = "ticket_external_status_identifier") val externalStatusIdentifier: String,
    @ColumnInfo(name = "ticket_external_status_label") val externalStatusLabel: String,
    @ColumnInfo(name = "ticket_last_update_date") val lastUpdateDate: Date
)
