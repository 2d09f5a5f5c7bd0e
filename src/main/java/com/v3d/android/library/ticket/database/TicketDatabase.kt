/*
 * Room database at schema version 1 that holds the ticket, answer and message tables. It converts
 * Date columns through DateConverter and exposes TicketDao for all access.
 */
package com.v3d.android.library.ticket.database

import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.ticket.converter.DateConverter
import app.ticket.entity.AnswerEntity
import app.ticket.entity.MessageEntity
import app.ticket.entity.TicketEntity

@Keep
@Database(
    entities = [TicketEntity::class, AnswerEntity::class, MessageEntity::class],
    version = 1
)
@TypeConverters(DateConverter::class)
abstract class TicketDatabase : RoomDatabase() {

    /**
     * Room generates the implementation of this DAO.
     */
    abstract val ticketDao: TicketDao

    companion object {
        /**
         * Database name string for this database.
         */
        const val name = "ticket_database"
    }
}
