/*
 * A single entry of a ticket conversation; the one-argument constructor stamps the current time.
 */
package com.v3d.android.library.ticket.model

import java.util.Date

/**
 * A message of a ticket's conversation. A message written here is outgoing and read.
 */
data class Message(val date: Date, val text: String, val direction: Direction, val read: Boolean) {

    /**
     * Date() takes the time at construction.
     */
    constructor(text: String) : this(Date(), text, Direction.OUTGOING, true)

    /**
     * Stored by ordinal: keep the order.
     */
    enum class Direction {
        // INCOMING is stored as 0 and OUTGOING as 1.
        INCOMING, OUTGOING
    }
}
