/*
 * Stores tickets in SQLite through a RoomDatabase, together with the answers and messages that
 * point back to a ticket by its identifier. Writes go through three insertion adapters and three
 * reusable update or delete statements, and each write runs in its own transaction. Reads query
 * the tickets table and walk the cursor once to collect ticket identifiers. They then fill answer
 * and message lists with batched IN queries and walk the cursor again to build TicketWithAnswers
 * values. The only shared state is the database and a dateConverter that turns dates into longs
 * when writing, while reads rebuild dates with Date(long). Several overrides only wrap the
 * superclass's own logic in a transaction.
 */
package app.ticket.converter

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.CursorUtil.getColumnIndexOrThrow
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import app.ticket.entity.AnswerEntity
import app.ticket.entity.MessageEntity
import app.ticket.entity.PositionEntity
import app.ticket.entity.TicketEntity
import app.support.relation.TicketWithAnswers
import com.v3d.android.library.ticket.database.TicketDao
import com.v3d.android.library.ticket.database.model.DatabaseMessage
import com.v3d.android.library.ticket.model.Message
import com.v3d.android.library.ticket.model.Ticket
import java.util.Date

/**
 * Each override below opens a transaction and calls setTransactionSuccessful only after its work
 * returns, so an exception makes endTransaction roll the work back. The two load helpers open no
 * transaction and run inside their caller's.
 */
@Suppress("UNCHECKED_CAST")
class TicketDaoImpl(val database: RoomDatabase) : TicketDao() {

    /**
     * Supplies the longs bound for dates by ticketInserter, messageInserter and update. Reads do
     * not call it; they build dates with Date(long) from the stored column, so toTimestamp has to
     * yield the value Date(long) expects for a date to round-trip.
     */
    val dateConverter = DateConverter()

    /**
     * Writes a whole tickets row, with the position spread over seven position_ columns. Under
     * INSERT OR REPLACE, an insert that clashes with an existing key replaces that row instead of
     * failing.
     */
    val ticketInserter = object : EntityInsertionAdapter<TicketEntity>(database) {

        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `tickets` (`ticket_identifier`,`ticket_creation_date`,`ticket_issue_date`,`ticket_status`,`ticket_external_status_identifier`,`ticket_external_status_label`,`ticket_last_update_date`,`position_latitude`,`position_longitude`,`position_radius`,`position_address`,`position_zip_code`,`position_city`,`position_country_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Values are bound by 1-based index in the same order as the column list in createQuery,
        // so adding a column means shifting every index after it. Null strings go in as SQL NULL,
        // not through bindString.
        override fun bind(statement: SupportSQLiteStatement, entity: TicketEntity) {
            if (entity.identifier == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, entity.identifier)
            }
            // The three dates are bound as longs from dateConverter, and status is bound as its
            // integer value.
            statement.bindLong(2, dateConverter.toTimestamp(entity.creationDate))
            statement.bindLong(3, dateConverter.toTimestamp(entity.issueDate))
            statement.bindLong(4, entity.status.toLong())
            if (entity.externalStatusIdentifier == null) {
                statement.bindNull(5)
            } else {
                statement.bindString(5, entity.externalStatusIdentifier)
            }
            if (entity.externalStatusLabel == null) {
                statement.bindNull(6)
            } else {
                statement.bindString(6, entity.externalStatusLabel)
            }
            statement.bindLong(7, dateConverter.toTimestamp(entity.lastUpdateDate))
            // A present position fills columns 8 to 14. A null position binds NULL to all seven,
            // which the readers turn back into a null position because they test that all seven
            // are NULL.
            if (entity.position != null) {
                statement.bindDouble(8, entity.position.latitude)
                statement.bindDouble(9, entity.position.longitude)
                // Radius is held as a Float and widened to Double for binding; the readers take it
                // back with getFloat.
                statement.bindDouble(10, entity.position.radius.toDouble())
                if (entity.position.address == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindString(11, entity.position.address)
                }
                if (entity.position.zipCode == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindString(12, entity.position.zipCode)
                }
                if (entity.position.city == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindString(13, entity.position.city)
                }
                if (entity.position.countryCode == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindString(14, entity.position.countryCode)
                }
            } else {
                statement.bindNull(8)
                statement.bindNull(9)
                statement.bindNull(10)
                statement.bindNull(11)
                statement.bindNull(12)
                statement.bindNull(13)
                statement.bindNull(14)
            }
        }
    }

    /**
     * Writes one answers row per entity. nullif(?, 0) turns an identifier of 0 into NULL, so an
     * answer built with 0 is stored without a caller-chosen key, while a non-zero identifier that
     * matches an existing row replaces it under OR REPLACE.
     */
    val answerInserter =
        object : EntityInsertionAdapter<AnswerEntity>(database) {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `answers` (`identifier`,`answer_ticket_identifier`,`answer_question_label`,`answer_answer_label`) VALUES (nullif(?, 0),?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: AnswerEntity) {
                // The identifier is always bound as a long, 0 included; the nullif in the query,
                // not this code, turns 0 into NULL.
                statement.bindLong(1, entity.identifier.toLong())
                if (entity.ticketIdentifier == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, entity.ticketIdentifier)
                }
                if (entity.questionLabel == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, entity.questionLabel)
                }
                if (entity.answerLabel == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.answerLabel)
                }
            }
        }

    /**
     * Writes messages with INSERT OR IGNORE, so a message whose key already exists keeps its
     * stored row. Inserting it again leaves its text and message_read flag as they were.
     */
    val messageInserter =
        object : EntityInsertionAdapter<MessageEntity>(database) {
            override fun createQuery(): String =
                "INSERT OR IGNORE INTO `messages` (`message_identifier`,`message_ticket_identifier`,`message_date`,`message_text`,`message_direction`,`message_read`) VALUES (?,?,?,?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
                if (entity.identifier == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, entity.identifier)
                }
                if (entity.ticketIdentifier == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, entity.ticketIdentifier)
                }
                statement.bindLong(3, dateConverter.toTimestamp(entity.date))
                if (entity.text == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.text)
                }
                // Direction is stored as its enum ordinal and read back through
                // Direction.values()[n], so reordering or removing constants changes how stored
                // rows decode. A null direction throws here before anything is written.
                statement.bindLong(5, entity.direction!!.ordinal.toLong())
                // The read flag is stored as 1 or 0, and the readers treat any non-zero value as
                // true.
                statement.bindLong(6, if (entity.read) 1L else 0L)
            }
        }

    /**
     * One compiled UPDATE reused through acquire and release. It rewrites only status, the two
     * external status fields and the last update date, leaving creation date, issue date and
     * position as stored.
     */
    val updateTicketStatement =
        object : SharedSQLiteStatement(database) {
            override fun createQuery(): String =
                "UPDATE tickets SET ticket_status = ?, ticket_external_status_identifier = ?, ticket_external_status_label = ?, ticket_last_update_date = ? WHERE ticket_identifier = ?"
        }

    /**
     * Statement behind setMessageRead. It only sets the flag to 1 and never clears it.
     */
    val markReadStatement =
        object : SharedSQLiteStatement(database) {
            override fun createQuery(): String =
                "UPDATE messages SET message_read = 1 WHERE message_identifier = ?"
        }

    /**
     * Statement behind delete(ticketIdentifier). It removes the tickets row whose identifier
     * matches.
     */
    val deleteTicketStatement =
        object : SharedSQLiteStatement(database) {
            override fun createQuery(): String =
                "DELETE FROM tickets WHERE ticket_identifier = ?"
        }

    /**
     * Fills the lists already in map with each messages row whose message_ticket_identifier equals
     * one of the map's keys, adding to those lists in place rather than returning a result.
     * Callers put one empty list per ticket identifier first, as get and getTicket do. A null map
     * fails at once on the !!, and an empty map runs no query.
     */
    fun loadMessagesForTickets(map: ArrayMap<String, ArrayList<MessageEntity>>?) {
        if (map!!.isEmpty()) return

        // query in chunks of at most 999 keys
        if (map.size > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The chunk maps hold the same ArrayList objects as map, so a recursive call that
            // fills a chunk fills the caller's lists. For example, 2500 keys give calls with 999,
            // 999 and 502 keys, and each of those takes the single-query path below.
            var tmpMap = ArrayMap<String, ArrayList<MessageEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT)
            var stashedIndex = 0
            for (index in 0 until map.size) {
                val key = map.keyAt(index)
                val value = map.valueAt(index)
                tmpMap.put(key, value)
                stashedIndex++
                if (stashedIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadMessagesForTickets(tmpMap)
                    tmpMap = ArrayMap(RoomDatabase.MAX_BIND_PARAMETER_CNT)
                    stashedIndex = 0
                }
            }
            // load remaining stashed items
            if (stashedIndex > 0) {
                loadMessagesForTickets(tmpMap)
            }
            return
        }

        // Builds SELECT ... IN (...) with one placeholder per key, so three keys give IN (?,?,?).
        // The keys are then bound from index 1 in the map's key order.
        val _sb = StringUtil.newStringBuilder()
        _sb.append("SELECT `message_identifier`,`message_ticket_identifier`,`message_date`,`message_text`,`message_direction`,`message_read` FROM `messages` WHERE `message_ticket_identifier` IN (")
        val _inputSize = map.keys.size
        StringUtil.appendPlaceholders(_sb, _inputSize)
        _sb.append(")")
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sb.toString(),
            0 + _inputSize)
        var _argIndex = 1
        for (value in map.keys) {
            if (value == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, value)
            }
            _argIndex++
        }

        // The cursor is read once and closed in finally, which also covers the early return below.
        val _cursor = DBUtil.query(database, _stmt, false, null)
        try {
            val itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_ticket_identifier")

            // Without the key column no row can be matched to a ticket, so the lists are left as
            // they were.
            if (itemKeyIndex == -1) {
                return
            }

            val _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(_cursor, "message_identifier")
            val _cursorIndexOfTicketIdentifier = CursorUtil.getColumnIndex(_cursor, "message_ticket_identifier")
            val _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "message_date")
            val _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "message_text")
            val _cursorIndexOfDirection = CursorUtil.getColumnIndex(_cursor, "message_direction")
            val _cursorIndexOfRead = CursorUtil.getColumnIndex(_cursor, "message_read")
            while (_cursor.moveToNext()) {
                val _tmpKey = _cursor.getString(itemKeyIndex)
                // Rows whose ticket identifier is not a key here are skipped. Other rows are
                // appended to that ticket's list in the order the database returns them, which the
                // query leaves unordered because it has no ORDER BY.
                val _tmpRelation = map.get(_tmpKey)
                if (_tmpRelation !== null) {
                    val _item_1: MessageEntity
                    val _tmpIdentifier: String?
                    if (_cursorIndexOfIdentifier == -1) {
                        _tmpIdentifier = null
                    } else {
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier)
                    }
                    val _tmpTicketIdentifier: String?
                    if (_cursorIndexOfTicketIdentifier == -1) {
                        _tmpTicketIdentifier = null
                    } else {
                        _tmpTicketIdentifier = _cursor.getString(_cursorIndexOfTicketIdentifier)
                    }
                    val _tmpDate: Date?
                    if (_cursorIndexOfDate == -1) {
                        _tmpDate = null
                    } else {
                        // The stored long becomes a Date directly, without dateConverter.
                        _tmpDate = Date(_cursor.getLong(_cursorIndexOfDate))
                    }
                    val _tmpText: String?
                    if (_cursorIndexOfText == -1) {
                        _tmpText = null
                    } else {
                        _tmpText = _cursor.getString(_cursorIndexOfText)
                    }
                    val _tmpDirection: Message.Direction?
                    _tmpDirection =
                        if (_cursorIndexOfDirection == -1) {
                            null
                        } else {
                            // The stored ordinal indexes Direction.values(), and a number outside
                            // its range throws ArrayIndexOutOfBoundsException.
                            Message.Direction.values()[_cursor.getInt(_cursorIndexOfDirection)]
                        }
                    val _tmpRead: Boolean
                    // Reads as true for any non-zero value, and as false when the column is
                    // missing.
                    _tmpRead = _cursorIndexOfRead != -1 && _cursor.getInt(_cursorIndexOfRead) != 0
                    _item_1 = MessageEntity(_tmpIdentifier!!, _tmpTicketIdentifier!!, _tmpDate!!, _tmpText!!,
                        _tmpDirection!!, _tmpRead)
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _cursor.close()
        }

    }

    /**
     * Works like loadMessagesForTickets but for answers, matched on answer_ticket_identifier. It
     * uses the same 999-key chunking, where each chunk holds the caller's own lists, so they are
     * filled in place.
     */
    fun loadAnswersForTickets(map: ArrayMap<String, ArrayList<AnswerEntity>>?) {
        if (map!!.isEmpty()) return

        // query in chunks of at most 999 keys
        if (map.size > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            var tmpMap = ArrayMap<String, ArrayList<AnswerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT)
            var stashedIndex = 0
            for (index in 0 until map.size) {
                val key = map.keyAt(index)
                val value = map.valueAt(index)
                tmpMap.put(key, value)
                stashedIndex++
                if (stashedIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadAnswersForTickets(tmpMap)
                    tmpMap = ArrayMap<String, ArrayList<AnswerEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT)
                    stashedIndex = 0
                }
            }
            // load remaining stashed items
            if (stashedIndex > 0) {
                loadAnswersForTickets(tmpMap)
            }
            return
        }

        val _sb = StringUtil.newStringBuilder()
        // One placeholder per key, bound below from index 1 in the map's key order.
        _sb.append("SELECT `identifier`,`answer_ticket_identifier`,`answer_question_label`,`answer_answer_label` FROM `answers` WHERE `answer_ticket_identifier` IN (")
        val _inputSize = map.keys.size
        StringUtil.appendPlaceholders(_sb, _inputSize)
        _sb.append(")")
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sb.toString(),
            0 + _inputSize)
        var _argIndex = 1
        for (value in map.keys) {
            if (value == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, value)
            }
            _argIndex++
        }

        val _cursor = DBUtil.query(database, _stmt, false, null)
        try {
            val itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "answer_ticket_identifier")

            // With no key column the answers cannot be matched to tickets, so nothing is added.
            if (itemKeyIndex == -1) {
                return
            }

            val _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(_cursor, "identifier")
            val _cursorIndexOfTicketIdentifier = CursorUtil.getColumnIndex(_cursor, "answer_ticket_identifier")
            val _cursorIndexOfQuestionLabel = CursorUtil.getColumnIndex(_cursor, "answer_question_label")
            val _cursorIndexOfAnswerLabel = CursorUtil.getColumnIndex(_cursor, "answer_answer_label")
            while (_cursor.moveToNext()) {
                val _tmpKey = _cursor.getString(itemKeyIndex)
                val _tmpRelation = map.get(_tmpKey)
                if (_tmpRelation !== null) {
                    val _item_1: AnswerEntity
                    // A missing identifier column gives 0 rather than null, since the answer
                    // identifier is a plain Int.
                    val _tmpIdentifier: Int = if (_cursorIndexOfIdentifier == -1) { 0 } else { _cursor.getInt(_cursorIndexOfIdentifier) }
                    val _tmpTicketIdentifier: String?
                    if (_cursorIndexOfTicketIdentifier == -1) {
                        _tmpTicketIdentifier = null
                    } else {
                        _tmpTicketIdentifier = _cursor.getString(_cursorIndexOfTicketIdentifier)
                    }
                    val _tmpQuestionLabel: String?
                    if (_cursorIndexOfQuestionLabel == -1) {
                        _tmpQuestionLabel = null
                    } else {
                        _tmpQuestionLabel = _cursor.getString(_cursorIndexOfQuestionLabel)
                    }
                    val _tmpAnswerLabel: String?
                    if (_cursorIndexOfAnswerLabel == -1) {
                        _tmpAnswerLabel = null
                    } else {
                        _tmpAnswerLabel = _cursor.getString(_cursorIndexOfAnswerLabel)
                    }
                    // Appended in cursor order. The query has no ORDER BY, so answers within a
                    // ticket have no set order.
                    _item_1 = AnswerEntity(_tmpIdentifier, _tmpTicketIdentifier!!, _tmpQuestionLabel!!,
                        _tmpAnswerLabel!!)
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _cursor.close()
        }
    }

    /**
     * Returns every ticket, newest creation date first, each with its answers and messages. All of
     * it runs in one transaction, so the ticket query and the relation queries see the same data.
     * The ticket cursor is walked twice: once to gather identifiers, and again after the relation
     * lists are filled to build the results.
     */
    internal override fun get(): List<TicketWithAnswers> {
        val _sql: String = "SELECT `tickets`.`ticket_identifier` AS `ticket_identifier`, `tickets`.`ticket_creation_date` AS `ticket_creation_date`, `tickets`.`ticket_issue_date` AS `ticket_issue_date`, `tickets`.`ticket_status` AS `ticket_status`, `tickets`.`ticket_external_status_identifier` AS `ticket_external_status_identifier`, `tickets`.`ticket_external_status_label` AS `ticket_external_status_label`, `tickets`.`ticket_last_update_date` AS `ticket_last_update_date`, `tickets`.`position_latitude` AS `position_latitude`, `tickets`.`position_longitude` AS `position_longitude`, `tickets`.`position_radius` AS `position_radius`, `tickets`.`position_address` AS `position_address`, `tickets`.`position_zip_code` AS `position_zip_code`, `tickets`.`position_city` AS `position_city`, `tickets`.`position_country_code` AS `position_country_code` FROM tickets ORDER BY ticket_creation_date DESC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // maybeCopy is true here but false in getMessage's and the load helpers' queries. This
            // is the cursor that gets rewound and read a second time after two other queries have
            // run.
            val _cursor: Cursor = DBUtil.query(database, _statement, true, null)
            try {
                // getColumnIndexOrThrow fails at once if a column is absent, unlike the
                // getColumnIndex calls in the load helpers, which accept -1.
                val _cursorIndexOfIdentifier: Int = getColumnIndexOrThrow(_cursor, "ticket_identifier")
                val _cursorIndexOfCreationDate: Int = getColumnIndexOrThrow(_cursor, "ticket_creation_date")
                val _cursorIndexOfIssueDate: Int = getColumnIndexOrThrow(_cursor, "ticket_issue_date")
                val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "ticket_status")
                val _cursorIndexOfExternalStatusIdentifier: Int = getColumnIndexOrThrow(_cursor, "ticket_external_status_identifier")
                val _cursorIndexOfExternalStatusLabel: Int = getColumnIndexOrThrow(_cursor, "ticket_external_status_label")
                val _cursorIndexOfLastUpdateDate: Int = getColumnIndexOrThrow(_cursor, "ticket_last_update_date")
                val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_cursor, "position_latitude")
                val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_cursor, "position_longitude")
                val _cursorIndexOfRadius: Int = getColumnIndexOrThrow(_cursor, "position_radius")
                val _cursorIndexOfAddress: Int = getColumnIndexOrThrow(_cursor, "position_address")
                val _cursorIndexOfZipCode: Int = getColumnIndexOrThrow(_cursor, "position_zip_code")
                val _cursorIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "position_city")
                val _cursorIndexOfCountryCode: Int = getColumnIndexOrThrow(_cursor, "position_country_code")
                // Both maps go from ticket identifier to an empty list, and the get-then-put below
                // keeps a single list per identifier even if an identifier appears twice.
                val _collectionAnswers = ArrayMap<String, ArrayList<AnswerEntity>>()
                val _collectionMessages = ArrayMap<String, ArrayList<MessageEntity>>()
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfIdentifier)
                    if (_collectionAnswers.get(_tmpKey) == null) {
                        _collectionAnswers.put(_tmpKey, ArrayList())
                    }
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier)
                    if (_collectionMessages.get(_tmpKey_1) == null) {
                        _collectionMessages.put(_tmpKey_1, ArrayList())
                    }
                }
                // Rewinds to before the first row so that the second loop's moveToNext starts
                // again at row 0. Without it, that loop would see no rows and the method would
                // return an empty list.
                _cursor.moveToPosition(-1)
                // Both relation maps are filled before any TicketWithAnswers is built, so each
                // result carries its complete answers and messages.
                loadAnswersForTickets(_collectionAnswers)
                loadMessagesForTickets(_collectionMessages)
                val _result = ArrayList<TicketWithAnswers>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: TicketWithAnswers
                    var _tmpTicket: TicketEntity?

                    if (_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfIssueDate) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfExternalStatusIdentifier) && _cursor.isNull(_cursorIndexOfExternalStatusLabel) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfCountryCode)) {
                        _tmpTicket = null
                    } else {
                        val _tmpIdentifier: String?
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier)
                        val _tmpCreationDate: Date
                        val _tmp: Long
                        _tmp = _cursor.getLong(_cursorIndexOfCreationDate)
                        _tmpCreationDate = Date(_tmp)
                        val _tmpIssueDate: Date
                        val _tmp_1: Long
                        _tmp_1 = _cursor.getLong(_cursorIndexOfIssueDate)
                        _tmpIssueDate = Date(_tmp_1)
                        val _tmpStatus: Int
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
                        val _tmpExternalStatusIdentifier: String?
                        _tmpExternalStatusIdentifier = _cursor.getString(_cursorIndexOfExternalStatusIdentifier)
                        val _tmpExternalStatusLabel: String?
                        _tmpExternalStatusLabel = _cursor.getString(_cursorIndexOfExternalStatusLabel)
                        val _tmpLastUpdateDate: Date
                        val _tmp_2: Long
                        _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                        _tmpLastUpdateDate = Date(_tmp_2)
                        val _tmpPosition: PositionEntity?
                        if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfCountryCode)) {
                            _tmpPosition = null
                        } else {
                            val _tmpLatitude: Double
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude)
                            val _tmpLongitude: Double
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude)
                            val _tmpRadius: Float
                            _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius)
                            val _tmpAddress: String?
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress)
                            val _tmpZipCode: String?
                            _tmpZipCode = _cursor.getString(_cursorIndexOfZipCode)
                            val _tmpCity: String?
                            _tmpCity = _cursor.getString(_cursorIndexOfCity)
                            val _tmpCountryCode: String?
                            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode)
                            _tmpPosition = PositionEntity(_tmpLatitude, _tmpLongitude, _tmpRadius,
                                        _tmpAddress, _tmpZipCode, _tmpCity, _tmpCountryCode)
                        }
                        _tmpTicket = TicketEntity(_tmpIdentifier, _tmpCreationDate, _tmpIssueDate,
                            _tmpPosition, _tmpStatus, _tmpExternalStatusIdentifier,
                            _tmpExternalStatusLabel, _tmpLastUpdateDate)
                    }

                    // The lists are looked up by this row's identifier. A missing entry becomes an
                    // empty list, so a result never holds a null collection.
                    var _tmpAnswersCollection = _collectionAnswers.get(_cursor.getString(_cursorIndexOfIdentifier))
                    if (_tmpAnswersCollection === null) {
                        _tmpAnswersCollection = ArrayList()
                    }
                    var _tmpMessagesCollection = _collectionMessages.get(_cursor.getString(_cursorIndexOfIdentifier))
                    if (_tmpMessagesCollection === null) {
                        _tmpMessagesCollection = ArrayList()
                    }
                    _item = TicketWithAnswers(_tmpTicket!!, _tmpAnswersCollection, _tmpMessagesCollection)
                    _result.add(_item)
                }
                // Marked successful only after every row is built. A throw before this point makes
                // endTransaction roll back, which for a read just ends the transaction.
                database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                // The query object is released after the cursor is closed, on both the normal and
                // the exceptional path.
                _statement.release()
            }
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the message with this identifier, or null when there is none; LIMIT 1 keeps only the
     * first match.
     */
    internal override fun getMessage(identifier: String): MessageEntity? {
        val _sql: String = "SELECT `messages`.`message_identifier` AS `message_identifier`, `messages`.`message_ticket_identifier` AS `message_ticket_identifier`, `messages`.`message_date` AS `message_date`, `messages`.`message_text` AS `message_text`, `messages`.`message_direction` AS `message_direction`, `messages`.`message_read` AS `message_read` FROM messages WHERE message_identifier = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (identifier == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, identifier)
        }
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _cursor: Cursor = DBUtil.query(database, _statement, false, null)
            try {
                val _cursorIndexOfIdentifier: Int = getColumnIndexOrThrow(_cursor, "message_identifier")
                val _cursorIndexOfTicketIdentifier: Int = getColumnIndexOrThrow(_cursor,
                    "message_ticket_identifier")
                val _cursorIndexOfDate: Int = getColumnIndexOrThrow(_cursor, "message_date")
                val _cursorIndexOfText: Int = getColumnIndexOrThrow(_cursor, "message_text")
                val _cursorIndexOfDirection: Int = getColumnIndexOrThrow(_cursor, "message_direction")
                val _cursorIndexOfRead: Int = getColumnIndexOrThrow(_cursor, "message_read")
                val _result: MessageEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpIdentifier: String?
                    _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier)
                    val _tmpTicketIdentifier: String?
                    _tmpTicketIdentifier = _cursor.getString(_cursorIndexOfTicketIdentifier)
                    val _tmpDate: Date
                    val _tmp: Long
                    _tmp = _cursor.getLong(_cursorIndexOfDate)
                    _tmpDate = Date(_tmp)
                    val _tmpText: String?
                    _tmpText = _cursor.getString(_cursorIndexOfText)
                    val _tmpDirection: Message.Direction
                    // Same ordinal decoding as in loadMessagesForTickets, so a stored number
                    // outside the enum's range throws.
                    _tmpDirection = Message.Direction.values()[_cursor.getInt(_cursorIndexOfDirection)]
                    val _tmpRead: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfRead)
                    _tmpRead = _tmp_1 != 0
                    _result = MessageEntity(_tmpIdentifier, _tmpTicketIdentifier, _tmpDate, _tmpText,
                        _tmpDirection, _tmpRead)
                } else {
                    _result = null
                }
                database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns one ticket with its answers and messages, or null when no tickets row has this
     * identifier. It follows the same two passes as get, and because of LIMIT 1 the relation maps
     * hold at most one key.
     */
    internal override fun getTicket(identifier: String): TicketWithAnswers? {
        val _sql: String = "SELECT `tickets`.`ticket_identifier` AS `ticket_identifier`, `tickets`.`ticket_creation_date` AS `ticket_creation_date`, `tickets`.`ticket_issue_date` AS `ticket_issue_date`, `tickets`.`ticket_status` AS `ticket_status`, `tickets`.`ticket_external_status_identifier` AS `ticket_external_status_identifier`, `tickets`.`ticket_external_status_label` AS `ticket_external_status_label`, `tickets`.`ticket_last_update_date` AS `ticket_last_update_date`, `tickets`.`position_latitude` AS `position_latitude`, `tickets`.`position_longitude` AS `position_longitude`, `tickets`.`position_radius` AS `position_radius`, `tickets`.`position_address` AS `position_address`, `tickets`.`position_zip_code` AS `position_zip_code`, `tickets`.`position_city` AS `position_city`, `tickets`.`position_country_code` AS `position_country_code` FROM tickets WHERE ticket_identifier = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (identifier == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, identifier)
        }
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _cursor: Cursor = DBUtil.query(database, _statement, true, null)
            try {
                val _cursorIndexOfIdentifier: Int = getColumnIndexOrThrow(_cursor, "ticket_identifier")
                val _cursorIndexOfCreationDate: Int = getColumnIndexOrThrow(_cursor, "ticket_creation_date")
                val _cursorIndexOfIssueDate: Int = getColumnIndexOrThrow(_cursor, "ticket_issue_date")
                val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "ticket_status")
                val _cursorIndexOfExternalStatusIdentifier: Int = getColumnIndexOrThrow(_cursor, "ticket_external_status_identifier")
                val _cursorIndexOfExternalStatusLabel: Int = getColumnIndexOrThrow(_cursor, "ticket_external_status_label")
                val _cursorIndexOfLastUpdateDate: Int = getColumnIndexOrThrow(_cursor, "ticket_last_update_date")
                val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_cursor, "position_latitude")
                val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_cursor, "position_longitude")
                val _cursorIndexOfRadius: Int = getColumnIndexOrThrow(_cursor, "position_radius")
                val _cursorIndexOfAddress: Int = getColumnIndexOrThrow(_cursor, "position_address")
                val _cursorIndexOfZipCode: Int = getColumnIndexOrThrow(_cursor, "position_zip_code")
                val _cursorIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "position_city")
                val _cursorIndexOfCountryCode: Int = getColumnIndexOrThrow(_cursor, "position_country_code")
                val _collectionAnswers = ArrayMap<String, ArrayList<AnswerEntity>>()
                val _collectionMessages = ArrayMap<String, ArrayList<MessageEntity>>()
                while (_cursor.moveToNext()) {
                    val _tmpKey = _cursor.getString(_cursorIndexOfIdentifier)
                    if (_collectionAnswers.get(_tmpKey) == null) {
                        _collectionAnswers.put(_tmpKey, ArrayList())
                    }
                    val _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier)
                    if (_collectionMessages.get(_tmpKey_1) == null) {
                        _collectionMessages.put(_tmpKey_1, ArrayList())
                    }
                }
                _cursor.moveToPosition(-1)
                // The relation lists are filled before the row is turned into a TicketWithAnswers.
                loadAnswersForTickets(_collectionAnswers)
                loadMessagesForTickets(_collectionMessages)
                val _result: TicketWithAnswers?
                if (_cursor.moveToFirst()) {
                    val _item: TicketWithAnswers
                    var _tmpTicket: TicketEntity?
                    if (_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfIssueDate) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfExternalStatusIdentifier) && _cursor.isNull(_cursorIndexOfExternalStatusLabel) && _cursor.isNull(_cursorIndexOfLastUpdateDate) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfCountryCode)) {
                        _tmpTicket = null
                    } else {
                        val _tmpIdentifier: String?
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier)
                        val _tmpCreationDate: Date
                        val _tmp: Long
                        _tmp = _cursor.getLong(_cursorIndexOfCreationDate)
                        _tmpCreationDate = Date(_tmp)
                        val _tmpIssueDate: Date
                        val _tmp_1: Long
                        _tmp_1 = _cursor.getLong(_cursorIndexOfIssueDate)
                        _tmpIssueDate = Date(_tmp_1)
                        val _tmpStatus: Int
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
                        val _tmpExternalStatusIdentifier: String?
                        _tmpExternalStatusIdentifier = _cursor.getString(_cursorIndexOfExternalStatusIdentifier)
                        val _tmpExternalStatusLabel: String?
                        _tmpExternalStatusLabel = _cursor.getString(_cursorIndexOfExternalStatusLabel)
                        val _tmpLastUpdateDate: Date
                        val _tmp_2: Long
                        _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                        _tmpLastUpdateDate = Date(_tmp_2)
                        val _tmpPosition: PositionEntity?
                        if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfCountryCode)) {
                            _tmpPosition = null
                        } else {
                            val _tmpLatitude: Double
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude)
                            val _tmpLongitude: Double
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude)
                            val _tmpRadius: Float
                            _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius)
                            val _tmpAddress: String?
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress)
                            val _tmpZipCode: String?
                            _tmpZipCode = _cursor.getString(_cursorIndexOfZipCode)
                            val _tmpCity: String?
                            _tmpCity = _cursor.getString(_cursorIndexOfCity)
                            val _tmpCountryCode: String?
                            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode)
                            _tmpPosition = PositionEntity(_tmpLatitude, _tmpLongitude, _tmpRadius,
                                        _tmpAddress, _tmpZipCode, _tmpCity, _tmpCountryCode)
                        }
                        _tmpTicket = TicketEntity(_tmpIdentifier, _tmpCreationDate, _tmpIssueDate,
                            _tmpPosition, _tmpStatus, _tmpExternalStatusIdentifier,
                            _tmpExternalStatusLabel, _tmpLastUpdateDate)
                    }
                    var _tmpAnswersCollection = _collectionAnswers.get(_cursor.getString(_cursorIndexOfIdentifier))
                    if (_tmpAnswersCollection === null) {
                        _tmpAnswersCollection = ArrayList()
                    }
                    var _tmpMessagesCollection = _collectionMessages.get(_cursor.getString(_cursorIndexOfIdentifier))
                    if (_tmpMessagesCollection === null) {
                        _tmpMessagesCollection = ArrayList()
                    }
                    _item = TicketWithAnswers(_tmpTicket!!, _tmpAnswersCollection, _tmpMessagesCollection)
                    _result = _item
                } else {
                    _result = null
                }
                database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                _statement.release()
            }
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Runs the superclass's message insert in one transaction, so whatever rows it writes commit
     * together or are rolled back together if it throws. Its result is returned unchanged.
     */
    override fun insert(
        message: Message,
        messageIdentifier: String,
        ticketIdentifier: String
    ): DatabaseMessage? {
        database.beginTransaction()
        try {
            val _result: DatabaseMessage? = super@TicketDaoImpl.insert(message, messageIdentifier,
                ticketIdentifier)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Same transaction wrapping, for the superclass's insert of a MessageEntity that is already
     * built.
     */
    internal override fun insert(messageEntity: MessageEntity): DatabaseMessage? {
        database.beginTransaction()
        try {
            val _result: DatabaseMessage? = super@TicketDaoImpl.insert(messageEntity)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Adds only the commit-or-rollback boundary around the superclass's ticket insert; the insert
     * logic itself is not in this class.
     */
    override fun insert(
        ticket: Ticket,
        ticketIdentifier: String,
        externalStatusIdentifier: String,
        externalStatusLabel: String,
        lastUpdateDate: Date
    ) {
        database.beginTransaction()
        try {
            super@TicketDaoImpl.insert(ticket, ticketIdentifier, externalStatusIdentifier, externalStatusLabel, lastUpdateDate)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Wraps the superclass's delete of TicketWithAnswers values in one transaction, so a throw
     * partway through rolls back the deletes already done.
     */
    override fun delete(vararg tickets: TicketWithAnswers) {
        database.beginTransaction()
        try {
            super@TicketDaoImpl.delete(*tickets)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no message has this identifier. A
     * message that is already read still counts, because SQLite counts every row the UPDATE
     * matches.
     */
    internal override fun setMessageRead(messageIdentifier: String): Int {
        database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = markReadStatement.acquire()
        var _argIndex: Int = 1
        if (messageIdentifier == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, messageIdentifier)
        }
        database.beginTransaction()
        try {
            val _result: Int = _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
            // The shared statement is handed back only after the transaction ends, leaving it free
            // for the next acquire.
            markReadStatement.release(_stmt)
        }
    }

    /**
     * Here ticketIdentifier is the row key for the WHERE clause. A ticket that does not exist
     * changes nothing and raises no error.
     */
    internal override fun update(
        ticketIdentifier: String,
        status: Int,
        externalStatusIdentifier: String,
        externalStatusLabel: String,
        lastUpdateTimestamp: Date
    ) {
        // Placeholders 1 to 4 are the SET values and placeholder 5 is the WHERE key, so the ticket
        // identifier is bound last.
        database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = updateTicketStatement.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, status.toLong())
        _argIndex = 2
        if (externalStatusIdentifier == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, externalStatusIdentifier)
        }
        _argIndex = 3
        if (externalStatusLabel == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, externalStatusLabel)
        }
        _argIndex = 4
        // Uses dateConverter as ticketInserter does, so a date written here is stored in the same
        // form as one written by an insert.
        _stmt.bindLong(_argIndex, dateConverter.toTimestamp(lastUpdateTimestamp))
        _argIndex = 5
        if (ticketIdentifier == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, ticketIdentifier)
        }
        database.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            updateTicketStatement.release(_stmt)
        }
    }

    /**
     * Deletes the tickets row with this identifier; an identifier with no row changes nothing.
     */
    internal override fun delete(ticketIdentifier: String) {
        database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = deleteTicketStatement.acquire()
        var _argIndex: Int = 1
        if (ticketIdentifier == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, ticketIdentifier)
        }
        database.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            deleteTicketStatement.release(_stmt)
        }
    }

    /**
     * Inserts one ticket through ticketInserter, or fully replaces the row on a key clash. A
     * replaced row takes every column from the new entity, including NULL position columns when
     * its position is null.
     */
    internal override fun insert(ticket: TicketEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            ticketInserter.insert(ticket)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * All answers are written in one transaction, so if any insert throws, none of them are kept.
     */
    internal override fun insert(vararg answers: AnswerEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            answerInserter.insert(answers)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns one row id per message, in argument order. Under INSERT OR IGNORE a message that
     * already exists is not written, and Android's insert reports -1 for it.
     */
    internal override fun insert(vararg messages: MessageEntity): Array<Long> {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result: Array<Long> = messageInserter.insertAndReturnIdsArrayBox(messages)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }
}
