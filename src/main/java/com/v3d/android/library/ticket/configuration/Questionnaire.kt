/*
 * Holds the ticket questionnaire and moves it across Parcels by Java serialization of the whole
 * object, including the nested Question and Answer tree and the custom lists.
 */
package com.v3d.android.library.ticket.configuration

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The question tree of a ticket, from [firstQuestion], and the customs a ticket may carry.
 */
data class Questionnaire(
    val identifier: Int,
    val firstQuestion: Question,
    val customInts: List<Custom>,
    val customDoubles: List<Custom>,
    val customStrings: List<Custom>
) : Serializable, Parcelable {

    /**
     * Works only because every nested type, Question, Answer and Custom, is Serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    /**
     * Android looks up the creator through the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<Questionnaire> {
        /**
         * The cast expects a parcel written by writeToParcel.
         */
        override fun createFromParcel(source: Parcel) = source.readSerializable() as Questionnaire
        override fun newArray(size: Int) = arrayOfNulls<Questionnaire>(size)
    }
}
