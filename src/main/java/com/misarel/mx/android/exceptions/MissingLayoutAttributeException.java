/*
 * An unchecked exception reporting that a view lacks a required styleable attribute. Its message
 * names the view's class, the attribute and the attribute's expected type. The int-id constructor
 * first turns the resource id into a shortened name through the view's own context, then uses the
 * same string-based message builder. If building the detailed message throws, a generic message
 * without the attribute name is used instead.
 */
package com.misarel.mx.android.exceptions;

import android.view.View;

import androidx.annotation.StyleableRes;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.ClassOps;

public final class MissingLayoutAttributeException extends RuntimeException {

    public MissingLayoutAttributeException(String message) {
        super(message);
    }

    public MissingLayoutAttributeException(View subjectView, @StyleableRes int styleableResId, Class<?> styleableAttrType) {
        this(tryComposeMessage(subjectView, styleableResId, styleableAttrType));
    }

    public MissingLayoutAttributeException(View subjectView, String styleableResIdentifier, Class<?> styleableAttrType) {
        this(tryComposeMessage(subjectView, styleableResIdentifier, styleableAttrType));
    }

    /**
     * Builds the detailed message. If that throws, the fallback message still names both classes
     * through the same display-name calls, but leaves out the attribute identifier.
     */
    private static String tryComposeMessage(View subjectView, String styleableResIdentifier, Class<?> styleableAttrType) {
        try {
            return "View-instance of type '" + ClassOps.composeDisplayNameFor(subjectView.getClass()) + "' is missing styleable attribute: \"" + styleableResIdentifier + "\" (format='" + ClassOps.composeDisplayNameFor(styleableAttrType) + "')";
        } catch (Exception ignored) {
            return "View-instance of type '" + ClassOps.composeDisplayNameFor(subjectView.getClass()) + "' is missing a required styleable attribute. (format='" + ClassOps.composeDisplayNameFor(styleableAttrType) + "')";
        }
    }

    /**
     * The id is resolved outside the try block above, so a failure while resolving the name
     * propagates out of the constructor. The view must be non-null, because its context is read
     * here.
     */
    private static String tryComposeMessage(View subjectView, @StyleableRes int styleableResId, Class<?> styleableAttrType) {
        return tryComposeMessage(subjectView, ContextOps.getShortenedResourceNameNullableFrom(subjectView.getContext(), styleableResId), styleableAttrType);
    }

}
