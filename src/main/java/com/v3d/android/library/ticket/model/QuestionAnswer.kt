/*
 * Pairs a question with the chosen answer, holding both objects rather than their identifiers.
 */
package com.v3d.android.library.ticket.model

import com.v3d.android.library.ticket.configuration.Answer
import com.v3d.android.library.ticket.configuration.Question
import java.io.Serializable

data class QuestionAnswer(val question: Question, val answer: Answer) : Serializable
