/*
 * Holds either a literal string or a string resource id, and turns it into text on demand with a
 * Context. Each of the two static factories sets the mode and its matching field. toValue switches
 * on that mode: it returns the literal directly or loads the resource through ContextOps.
 */
package com.misarel.mx.android;

import android.content.Context;

import androidx.annotation.StringRes;

import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.miscUtil.AbstractCloneable;

import java.io.Serializable;

// TODO: Write unit-tests for this.

public final class StringWrapper extends AbstractCloneable<StringWrapper> implements Serializable {
    private enum Mode {
        VALUE,
        RESOURCE_ID
    }

    private Mode mode;
    private String value;
    private Integer resId;

    public static StringWrapper fromValue(String ref) {
        StringWrapper result = new StringWrapper();
        result.mode = Mode.VALUE;
        result.value = ref;

        return result;
    }

    public static StringWrapper fromResId(@StringRes int resId) {
        StringWrapper result = new StringWrapper();
        result.mode = Mode.RESOURCE_ID;
        result.resId = resId;

        return result;
    }

    public String toValue(Context ctx) {
        // Only the factories set mode, so an instance made with the bare constructor fails here
        // instead of quietly returning null.
        if (mode == null) {
            throw new InvalidOperationException("mode == null");
        }

        switch (mode) {
            case VALUE:
                return value;
            case RESOURCE_ID:
                return ContextOps.getStringResFrom(ctx, resId);
            default:
                throw new NotImplementedException(mode);
        }
    }
}
