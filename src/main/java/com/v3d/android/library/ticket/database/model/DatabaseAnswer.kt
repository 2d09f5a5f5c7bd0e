/*
 * A stored answer reduced to its question and answer labels as plain text, copied from an
 * AnswerEntity row.
 */
package com.v3d.android.library.ticket.database.model

import app.ticket.entity.AnswerEntity
import java.io.Serializable

data class DatabaseAnswer(val questionLabel: String, val answerLabel: String) : Serializable {

    constructor(entity: AnswerEntity) : this(entity.questionLabel, entity.answerLabel)
}
