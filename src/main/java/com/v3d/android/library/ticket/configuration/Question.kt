/*
 * A question with its possible answers, each of which may lead onward.
 */
package com.v3d.android.library.ticket.configuration

import java.io.Serializable

data class Question(val identifier: Int, val label: String, val answers: List<Answer>) : Serializable
