package com.v3d.android.library.ticket.configuration

import java.io.Serializable

/**
 * A custom value the ticket may carry, as declared by the server configuration.
 */
data class Custom(val id: String, val label: String) : Serializable
