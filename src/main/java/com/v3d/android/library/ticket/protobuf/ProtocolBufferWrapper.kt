/*
 * Converts between nullable Kotlin values and protobuf wrapper messages in both directions, and
 * converts some wrapper types into other primitive types. The Kotlin overload picks the right
 * getValue from the argument type. Every method except getBooleanValueFromInteger turns null into
 * null, so an absent field stays unset instead of taking a default.
 */
package com.v3d.android.library.ticket.protobuf

import androidx.annotation.Keep
import com.google.protobuf.BoolValue
import com.google.protobuf.ByteString
import com.google.protobuf.DoubleValue
import com.google.protobuf.FloatValue
import com.google.protobuf.Int32Value
import com.google.protobuf.Int64Value
import com.google.protobuf.StringValue
import java.net.URL

/**
 * Wrap some data to be compatible with protobuf
 */
@Keep
object ProtocolBufferWrapper {

    ////// Get ProtoBufferWrapper value


    fun getValue(value: Boolean?) = if (value == null) null else BoolValue.newBuilder().setValue(value).build()
    fun getValue(value: Double?) =
        if (value == null) null else DoubleValue.newBuilder().setValue(value).build()

    fun getValue(value: Float?) =
        if (value == null) null else FloatValue.newBuilder().setValue(value).build()

    fun getValue(value: Int?) =
        if (value == null) null else Int32Value.newBuilder().setValue(value).build()

    fun getValue(value: Long?) =
        if (value == null) null else Int64Value.newBuilder().setValue(value).build()

    fun getValue(value: String?) =
        if (value == null) null else StringValue.newBuilder().setValue(value).build()


    /**
     * The URL is stored as its toString text; no overload here turns a StringValue back into a
     * URL.
     */
    fun getValue(value: URL?) =
        if (value == null) null else StringValue.newBuilder().setValue(value.toString()).build()

    /**
     * ByteString.copyFrom copies the array, so later changes to the array do not reach the result.
     */
    fun getValue(value: ByteArray?) = if (value == null) null else ByteString.copyFrom(value)


    ////// Get value out of ProtocolBufferWrapper


    fun getValue(value: BoolValue?) = value?.value

    /**
     * Unwrapping returns null for a null wrapper, not the protobuf default value.
     */
    fun getValue(value: DoubleValue?) = value?.value
    fun getValue(value: FloatValue?) = value?.value
    fun getValue(value: Int32Value?) = value?.value
    fun getValue(value: Int64Value?) = value?.value
    fun getValue(value: StringValue?) = value?.value


    ///// Conversion from ProtocolBufferWrapper to primitive Java type

    fun getDoubleValueFromInt32(value: Int32Value?) = value?.value?.toDouble()
    /**
     * Widening can expose float rounding, for example 0.1f gives 0.10000000149011612.
     */
    fun getDoubleValueFromFloat(value: FloatValue?) = value?.value?.toDouble()
    fun getLongValueFromInt32(value: Int32Value?) = value?.value?.toLong()
    /**
     * toInt keeps only the low 32 bits, so 4294967297L gives 1.
     */
    fun getIntegerValueFromInt64(value: Int64Value?) = value?.value?.toInt()
    /**
     * Null gives false, not null, and only exactly 1 counts as true, so 2 gives false.
     */
    fun getBooleanValueFromInteger(value: Int32Value?) = value?.value == 1


    ///// Conversion from primitive Java type to ProtocolBufferWrapper

    fun getInt64FromInt(value: Int?) =
        if (value == null) null else Int64Value.newBuilder().setValue(value.toLong()).build()

    /**
     * Encodes true as 1 and false as 0, the form getBooleanValueFromInteger reads back.
     */
    fun getInt32Value(value: Boolean?) = if (value != null) Int32Value.newBuilder().setValue(if (value) 1 else 0).build() else null

}
