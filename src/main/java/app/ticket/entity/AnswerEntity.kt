/*
 * Room table of answers, one row per question and answer label pair, each tied to a ticket through
 * answer_ticket_identifier.
 */
package app.ticket.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The cascade removes a ticket's answers when the ticket row is deleted, and the index keeps
 * lookups by ticket cheap.
 */
@Entity(
    tableName = "answers",
    indices = [Index("answer_ticket_identifier")],
    foreignKeys = [ForeignKey(
        entity = TicketEntity::class,
        parentColumns = ["ticket_identifier"],
        childColumns = ["answer_ticket_identifier"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * An identifier left at 0 is treated by Room as unset and replaced with a generated row id on
 * insert.
 */
data class AnswerEntity(
    @PrimaryKey(autoGenerate = true) val identifier: Int = 0,
    @ColumnInfo(name = "answer_ticket_identifier") val ticketIdentifier: String,
    @ColumnInfo(name = "answer_question_label") val questionLabel: String,
    @ColumnInfo(name = "answer_answer_label") val answerLabel: String
)
