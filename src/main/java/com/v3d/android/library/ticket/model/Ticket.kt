/*
 * Collects what the user reports for a new ticket: the answers, the place and time of the issue,
 * and the custom values. It moves across Parcels by Java serialization of the whole object,
 * questionnaire and answers included. The secondary constructor fills creationDate with the
 * current time, so callers supply only the issue date.
 */
package com.v3d.android.library.ticket.model

import android.os.Parcel
import android.os.Parcelable
import com.v3d.android.library.ticket.configuration.Questionnaire
import java.io.Serializable
import java.util.Date

/**
 * A ticket to create: the answers given to [questionnaire], where and when the issue happened, and
 * the custom values in the order of the questionnaire's customs.
 */
data class Ticket(
    val creationDate: Date,
    val issueDate: Date,
    val questionnaire: Questionnaire,
    val answers: List<QuestionAnswer>,
    val position: Position?,
    val customInts: List<Int>,
    val customDoubles: List<Double>,
    val customStrings: List<String>
) : Serializable, Parcelable {

    /**
     * Only creationDate is stamped here; issueDate comes from the caller and may be earlier, e.g.
     * an issue at 10:00 reported at 10:05.
     */
    constructor(issueDate: Date, questionnaire: Questionnaire, answers: List<QuestionAnswer>, position: Position?,
                customInts: List<Int>, customDoubles: List<Double>, customStrings: List<String>)
            : this(Date(), issueDate, questionnaire, answers, position, customInts, customDoubles, customStrings)

    /**
     * Works only while every nested value, including Questionnaire, QuestionAnswer and Position,
     * is Serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Ticket> {
        /**
         * The cast expects a parcel written by writeToParcel.
         */
        override fun createFromParcel(source: Parcel) = source.readSerializable() as Ticket
        override fun newArray(size: Int) = arrayOfNulls<Ticket>(size)
    }
}
