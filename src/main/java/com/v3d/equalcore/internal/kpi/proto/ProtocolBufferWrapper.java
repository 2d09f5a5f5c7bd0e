/*
 * Static conversions between plain Java values and the protobuf wrapper messages used by the KPI
 * model, all keeping null as null. Each getValue overload either wraps a value into a built
 * wrapper message or unwraps a message back to its boxed value. The other helpers also change the
 * numeric or boolean type along the way. In every method a null input yields null rather than a
 * wrapper holding a default value.
 */
package com.v3d.equalcore.internal.kpi.proto;

import androidx.annotation.Nullable;

import fr.v3d.model.proto.BoolValue;
import fr.v3d.model.proto.DoubleValue;
import fr.v3d.model.proto.FloatValue;
import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.Int64Value;
import fr.v3d.model.proto.StringValue;

import java.net.URL;

public class ProtocolBufferWrapper {

    public static Double getDoubleValueFromFloat(@Nullable FloatValue floatValue) {
        // The float is widened to double, so for example 0.1f comes back as 0.10000000149011612
        // rather than 0.1.
        return floatValue != null ? Double.valueOf(floatValue.value) : null;
    }

    public static Double getDoubleValueFromInt32(@Nullable Int32Value intValue) {
        return intValue != null ? Double.valueOf(intValue.value) : null;
    }

    @Nullable
    public static Int32Value getInt32Value(@Nullable Boolean aBoolean) {
        // Encodes a boolean as an int flag: true becomes 1 and false becomes 0, the inverse of
        // getBooleanValueFromInteger for those two values.
        return aBoolean != null ? new Int32Value.Builder().value(((aBoolean) ? 1 : 0)).build() : null;
    }

    public static Integer getIntegerValueFromInt64(@Nullable Int64Value int64Value) {
        // Narrows through the decimal string, so a long outside the int range, for example
        // 3000000000, throws NumberFormatException instead of being truncated.
        return int64Value != null ? Integer.valueOf(String.valueOf(int64Value.value)) : null;
    }

    @Nullable
    public static Long getLongValueFromInt32(@Nullable Int32Value intValue) {
        return intValue != null ? Long.valueOf(intValue.value) : null;
    }

    @Nullable
    public static Boolean getBooleanValueFromInteger(@Nullable Int32Value int32Value) {
        // Only exactly 1 maps to true; 0 and any other value, such as 2 or -1, give false.
        return int32Value != null ? int32Value.value == 1 : null;
    }

    @Nullable
    public static Int64Value getInt64FromInt(@Nullable Integer anInteger) {
        return anInteger != null ? new Int64Value.Builder().value(anInteger.longValue()).build() : null;
    }


    @Nullable
    public static StringValue getValue(@Nullable URL url) {
        // Stores the URL in its toString form, so it is read back as a String, not as a URL.
        return url != null ? new StringValue.Builder().value(url.toString()).build() : null;
    }

    @Nullable
    public static StringValue getValue(@Nullable String string) {
        return string != null ? new StringValue.Builder().value(string).build() : null;
    }

    @Nullable
    public static Int32Value getValue(@Nullable Integer anInt) {
        return anInt != null ? new Int32Value.Builder().value(anInt).build() : null;
    }

    @Nullable
    public static Int64Value getValue(@Nullable Long aLong) {
        return aLong != null ? new Int64Value.Builder().value(aLong).build() : null;
    }

    @Nullable
    public static DoubleValue getValue(@Nullable Double aDouble) {
        return aDouble != null ? new DoubleValue.Builder().value(aDouble).build() : null;
    }

    @Nullable
    public static FloatValue getValue(@Nullable Float aFloat) {
        return aFloat != null ? new FloatValue.Builder().value(aFloat).build() : null;
    }

    @Nullable
    public static BoolValue getValue(@Nullable Boolean aBoolean) {
        return aBoolean != null ? new BoolValue.Builder().value(aBoolean).build() : null;
    }

    @Nullable
    public static String getValue(@Nullable StringValue stringValue) {
        // This and the unwrapping overloads below return the message's value field as is, boxed
        // for the caller.
        return stringValue != null ? stringValue.value : null;
    }

    @Nullable
    public static Integer getValue(@Nullable Int32Value intValue) {
        return intValue != null ? intValue.value : null;
    }

    @Nullable
    public static Long getValue(@Nullable Int64Value int64Value) {
        return int64Value != null ? int64Value.value : null;
    }

    @Nullable
    public static Double getValue(@Nullable DoubleValue doubleValue) {
        return doubleValue != null ? doubleValue.value : null;
    }

    @Nullable
    public static Float getValue(@Nullable FloatValue floatValue) {
        return floatValue != null ? floatValue.value : null;
    }

    @Nullable
    public static Boolean getValue(@Nullable BoolValue boolValue) {
        return boolValue != null ? boolValue.value : null;
    }
}
