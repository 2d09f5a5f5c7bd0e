/*
 * Reads optional attribute values from a TypedArray and returns null, instead of a default, when
 * the attribute is absent. Each method reads the same index twice with two different defaults. If
 * the two results differ, the default must have been used, so the value is treated as missing.
 */
package com.misarel.mx.android;

import android.content.res.TypedArray;

import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

public final class TypedArrayOps {
    private TypedArrayOps() { }

    @Nullable
    public static Integer tryGetInteger(TypedArray src, @StyleableRes int index) {
        int valueOfDefault0 = src.getInteger(index, 0);
        int valueOfDefault1 = src.getInteger(index, 1);

        // For example, an unset index yields 0 and then 1, which differ, so the result is null; a
        // set value of 7 yields 7 both times and is returned.
        if (valueOfDefault0 != valueOfDefault1) {
            return null;
        }

        return valueOfDefault0;
    }

    @Nullable
    public static Float tryGetFloat(TypedArray src, @StyleableRes int index) {
        float valueOfDefault0 = src.getFloat(index, 0f);
        float valueOfDefault1 = src.getFloat(index, 1f);

        if (valueOfDefault0 != valueOfDefault1) {
            return null;
        }

        return valueOfDefault0;
    }

    @Nullable
    public static Integer tryGetDimensPixelSize(TypedArray src, @StyleableRes int index) {
        int valueOfDefault0 = src.getDimensionPixelSize(index, 0);
        int valueOfDefault1 = src.getDimensionPixelSize(index, 1);

        if (valueOfDefault0 != valueOfDefault1) {
            return null;
        }

        return valueOfDefault0;
    }

    @Nullable
    public static Integer tryGetResourceId(TypedArray src, @StyleableRes int index) {
        int valueOfDefault0 = src.getResourceId(index, 0);
        int valueOfDefault1 = src.getResourceId(index, 1);

        if (valueOfDefault0 != valueOfDefault1) {
            return null;
        }

        return valueOfDefault0;
    }
}
