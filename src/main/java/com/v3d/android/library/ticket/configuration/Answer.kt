/*
 * Describes a node of the questionnaire tree; an answer may point to a follow-up Question, so
 * Answer and Question nest recursively.
 */
package com.v3d.android.library.ticket.configuration

import java.io.Serializable

/**
 * One answer of a [Question]. A free text answer takes the user's text as label; a null
 * [nextQuestion] ends the questionnaire.
 */
data class Answer(
    val identifier: Int,
    val label: String,
    val isFreeText: Boolean,
    val exitMessage: String,
    val nextQuestion: Question?
) : Serializable {

    /**
     * Returns a copy with only the label replaced, so the configured Answer stays unchanged.
     */
    fun withLabel(label: String) = copy(label = label)
}
