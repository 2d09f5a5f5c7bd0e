/*
 * Assembles a ticket read as a TicketWithAnswers relation, the ticket row plus its answer and
 * message rows, into one immutable value. It converts the embedded position, maps the status code
 * through TicketStatus.fromValue, and wraps each child row. It crosses Parcels by Java
 * serialization of the whole graph, including both lists.
 */
package com.v3d.android.library.ticket.database.model

import android.os.Parcel
import android.os.Parcelable
import app.support.relation.TicketWithAnswers
import com.v3d.android.library.ticket.model.Position
import java.io.Serializable
import java.util.Date

/**
 * A stored ticket with its answers and messages, messages oldest first.
 */
data class DatabaseTicket(
    val identifier: String,
    val creationDate: Date,
    val issueDate: Date,
    val position: Position?,
    val status: TicketStatus,
    val externalStatusIdentifier: String,
    val externalStatusLabel: String,
    val lastUpdateDate: Date,
    val answers: List<DatabaseAnswer>,
    val messages: List<DatabaseMessage>
) : Serializable, Parcelable {

    /**
     * A Position is rebuilt only when the row has one. Messages are sorted by date before mapping,
     * and sortedBy is stable, so messages with equal dates keep the relation's order. Answers keep
     * the relation's order as given.
     */
    constructor(relation: TicketWithAnswers) : this(
        relation.ticket.identifier,
        relation.ticket.creationDate,
        relation.ticket.issueDate,
        relation.ticket.position?.let { Position(it.latitude, it.longitude, it.radius, it.address, it.zipCode, it.city, it.countryCode) },
        TicketStatus.fromValue(relation.ticket.status),
        relation.ticket.externalStatusIdentifier,
        relation.ticket.externalStatusLabel,
        relation.ticket.lastUpdateDate,
        relation.answers.map { DatabaseAnswer(it) },
        relation.messages.sortedBy { it.date }.map { DatabaseMessage(it) }
    )

    /**
     * The status codes of the ticket server; any code not listed counts as closed.
     */
    enum class TicketStatus(val value: Int) {
        // The code 3 has no entry, so a stored 3 reads back as CLOSED.
        OPENED(1), CLOSED(2), REOPENED(4), CANCELED(5);

        companion object {
            /**
             * Linear search over four entries: 4 gives REOPENED, while 3 or 0 give CLOSED.
             */
            fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: CLOSED
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DatabaseTicket> {
        /**
         * The cast expects a parcel written by writeToParcel.
         */
        override fun createFromParcel(source: Parcel) = source.readSerializable() as DatabaseTicket
        override fun newArray(size: Int) = arrayOfNulls<DatabaseTicket>(size)
    }
}
