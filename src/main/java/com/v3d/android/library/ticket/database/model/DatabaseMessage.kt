/*
 * Carries a stored message row out of the database layer, copied field by field from
 * MessageEntity. It crosses Parcels by Java serialization of the whole object.
 */
package com.v3d.android.library.ticket.database.model

import android.os.Parcel
import android.os.Parcelable
import app.ticket.entity.MessageEntity
import com.v3d.android.library.ticket.model.Message
import java.io.Serializable
import java.util.Date

/**
 * A stored message of a ticket.
 */
data class DatabaseMessage(
    internal val identifier: String?,
    val date: Date,
    val text: String,
    val direction: Message.Direction,
    val read: Boolean
) : Serializable, Parcelable {

    /**
     * Copies the entity unchanged; identifier is internal, so code outside this module cannot read
     * it.
     */
    constructor(entity: MessageEntity) : this(entity.identifier, entity.date, entity.text, entity.direction, entity.read)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DatabaseMessage> {
        /**
         * The cast expects a parcel written by writeToParcel.
         */
        override fun createFromParcel(source: Parcel) = source.readSerializable() as DatabaseMessage
        override fun newArray(size: Int) = arrayOfNulls<DatabaseMessage>(size)
    }
}
