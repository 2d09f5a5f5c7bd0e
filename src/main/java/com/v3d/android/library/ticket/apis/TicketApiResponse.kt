package com.v3d.android.library.ticket.apis

import androidx.annotation.Keep

/**
 * Code and message of a ticket server answer; both null when there was no answer.
 */
@Keep
data class TicketApiResponse(val code: Int?, val message: String?)
