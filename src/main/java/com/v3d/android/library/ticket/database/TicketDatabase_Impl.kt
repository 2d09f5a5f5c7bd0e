/*
 * Creates and opens the SQLite schema behind the ticket store and exposes its data access object.
 * Room calls createOpenHelper when it builds the database. The delegate then creates the three
 * tables on a fresh file and drops them when Room asks. On each open it records the connection,
 * switches foreign keys on and starts change tracking. The tickets table is the parent: answers
 * and messages refer to it by ticket identifier and go with it. The invalidation tracker watches
 * all three tables, and clearAllTables empties them in one transaction.
 */
package com.v3d.android.library.ticket.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.ticket.converter.TicketDaoImpl

/**
 * The implementation Room opens for [TicketDatabase] (Room finds it by its name): the schema of
 * the ticket, answer and message entities, served through [TicketDaoImpl].
 */
@Suppress("ClassName")
class TicketDatabase_Impl : TicketDatabase() {

    /**
     * Built on first access and then reused, so every caller gets the same TicketDaoImpl bound to
     * this database.
     */
    override val ticketDao: TicketDao by lazy { TicketDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1; createAllTables runs only when the file has no tables yet.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The seven position columns are the only nullable ones, so a ticket without a
                // position stores null in all of them. Dates are INTEGER, and ticket_status holds
                // the server code that TicketStatus.fromValue reads back.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tickets` (`ticket_identifier` TEXT NOT NULL, `ticket_creation_date` INTEGER NOT NULL, `ticket_issue_date` INTEGER NOT NULL, `ticket_status` INTEGER NOT NULL, `ticket_external_status_identifier` TEXT NOT NULL, `ticket_external_status_label` TEXT NOT NULL, `ticket_last_update_date` INTEGER NOT NULL, `position_latitude` REAL, `position_longitude` REAL, `position_radius` REAL, `position_address` TEXT, `position_zip_code` TEXT, `position_city` TEXT, `position_country_code` TEXT, PRIMARY KEY(`ticket_identifier`))")
                // Answers get their own autoincrement key, so nothing stops a ticket from holding
                // two answers with the same labels. Deleting a ticket also deletes its answers.
                db.execSQL("CREATE TABLE IF NOT EXISTS `answers` (`identifier` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `answer_ticket_identifier` TEXT NOT NULL, `answer_question_label` TEXT NOT NULL, `answer_answer_label` TEXT NOT NULL, FOREIGN KEY(`answer_ticket_identifier`) REFERENCES `tickets`(`ticket_identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Indexes the foreign key column so per-ticket lookups and cascaded deletes avoid
                // scanning the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_answers_answer_ticket_identifier` ON `answers` (`answer_ticket_identifier`)")
                // Messages are keyed by their own text identifier, unlike answers.
                // message_direction holds the Direction ordinal and message_read holds 0 or 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`message_identifier` TEXT NOT NULL, `message_ticket_identifier` TEXT NOT NULL, `message_date` INTEGER NOT NULL, `message_text` TEXT NOT NULL, `message_direction` INTEGER NOT NULL, `message_read` INTEGER NOT NULL, PRIMARY KEY(`message_identifier`), FOREIGN KEY(`message_ticket_identifier`) REFERENCES `tickets`(`ticket_identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_message_ticket_identifier` ON `messages` (`message_ticket_identifier`)")
            }

            // Dropped child tables first, the reverse of creation order.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `messages`")
                db.execSQL("DROP TABLE IF EXISTS `answers`")
                db.execSQL("DROP TABLE IF EXISTS `tickets`")
            }

            // Nothing extra on creation: the tables come from createAllTables.
            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            // Deleting a ticket cascades to its answers and messages only with foreign keys on.
            override fun onOpen(db: SupportSQLiteDatabase) {
                // Keeps the open connection on the RoomDatabase base class before tracking starts.
                mDatabase = db
                db.execSQL("PRAGMA foreign_keys = ON")
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * The table names must match those in createAllTables, or writes to an unlisted table would
     * not notify observers.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, "tickets", "answers", "messages")

    override fun clearAllTables() {
        // Getting the writable database opens it if needed, which runs onOpen and turns foreign
        // keys on.
        val db = openHelper.writableDatabase
        // If any delete throws, setTransactionSuccessful is skipped, so none of the three tables
        // is emptied.
        beginTransaction()
        try {
            // Child tables are emptied before tickets, so the deletes do not depend on the
            // cascade.
            db.execSQL("DELETE FROM `messages`")
            db.execSQL("DELETE FROM `answers`")
            db.execSQL("DELETE FROM `tickets`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        /**
         * Both hash arguments of the open helper use this value.
         */
        const val IDENTITY_HASH = "ticket_database_1"
    }
}
