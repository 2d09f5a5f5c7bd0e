package app.support.relation

import androidx.room.Embedded
import androidx.room.Relation
import app.ticket.entity.AnswerEntity
import app.ticket.entity.MessageEntity
import app.ticket.entity.TicketEntity

/**
 * Room relation that loads a ticket together with its answers and messages.
 * */
data class TicketWithAnswers(
        @Embedded val ticket: TicketEntity,
        @Relation(entity = AnswerEntity::class, parentColumn = "ticket_identifier", entityColumn = "answer_ticket_identifier")
        val answers: List<AnswerEntity>,
        @Relation(entity = MessageEntity::class, parentColumn = "ticket_identifier", entityColumn = "message_ticket_identifier")
        val messages: List<MessageEntity>
)
