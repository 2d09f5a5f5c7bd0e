/*
 * Static helpers shared by the part adapters, with a private constructor so the class is never
 * instantiated. The ordinal pair serves the status, norm and line-type fields. The key lookup
 * serves the technology ids read by the radio and techno adapters.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;

/**
 * The codes under which the part adapters send the SDK's enums: their ordinal, or the key of a
 * technology. A code that names no value reads back as null.
 */
public final class ProtoEnums {

    private ProtoEnums() {
    }

    @Nullable
    public static Integer ordinal(@Nullable Enum<?> value) {
        return value != null ? value.ordinal() : null;
    }

    @Nullable
    public static <E extends Enum<E>> E fromOrdinal(@Nullable Integer ordinal, E[] values) {
        // Checks the bounds before indexing. A stored code beyond the enum, such as 5 against an
        // enum of four constants, or a code of -1, therefore gives null instead of an
        // ArrayIndexOutOfBoundsException.
        return ordinal != null && ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    @Nullable
    public static EQNetworkType networkTypeFromKey(@Nullable Integer key) {
        if (key != null) {
            for (EQNetworkType type : EQNetworkType.values()) {
                // Scans all values in order and returns the first whose key matches. A null key
                // skips the scan.
                if (type.getKey() == key) {
                    return type;
                }
            }
        }
        return null;
    }
}
