package com.v3d.android.library.ticket.configuration

import com.v3d.android.library.core.configuration.GpsConfiguration

/**
 * Ticket settings from the server configuration. [purge] is the age in days after which a ticket
 * not updated is removed, null for never.
 */
data class TicketConfiguration(
    val questionnaire: Questionnaire?,
    val twoWaysEnabled: Boolean,
    val showStatus: Boolean,
    val purge: Int?,
    val gpsConfiguration: GpsConfiguration,
    val campaignIdentifier: Int?,
    val dqaId: String?
)
