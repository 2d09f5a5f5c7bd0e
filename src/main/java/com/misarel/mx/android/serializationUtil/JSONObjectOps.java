/*
 * Reads optional numbers from a JSONObject, turning a missing key or a JSON null into a Java null.
 */
package com.misarel.mx.android.serializationUtil;

import androidx.annotation.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectOps
{
    private JSONObjectOps() {}

    /** The long under key, or null when the key is missing or holds null. */
    @Nullable
    public static Long tryGetLongFrom(JSONObject src, String key) throws JSONException
    {
        // isNull is true both for a missing key and for JSONObject.NULL; getLong can still throw
        // when the value is not a number.
        return src.isNull(key) ? null : src.getLong(key);
    }

    /** The int under key, or null when the key is missing or holds null. */
    @Nullable
    public static Integer tryGetIntFrom(JSONObject src, String key) throws JSONException
    {
        // Same rule as for longs: null for missing or JSON null, an exception for a value that is
        // not a number.
        return src.isNull(key) ? null : src.getInt(key);
    }
}
