/*
 * Small static helpers for TextView text, paint flags and visibility. Text edits read the current
 * text as a String, transform it and write it back. Strikethrough is built on the generic add and
 * remove paint-flag helpers. autoSetup shows the view with its content, or applies a caller-chosen
 * visibility when the content is absent.
 */
package com.misarel.mx.android;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.ViewVisibility;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Func1;

public final class TextViewOps {
    private TextViewOps() { }

    public static void setTextNullSafe(TextView subject, @Nullable String arg, @NonNull String fallback) {
        subject.setText(arg != null ? arg : fallback);
    }

    public static void setTextNullSafe(TextView subject, @Nullable String arg) {
        setTextNullSafe(subject, arg, "");
    }

    public static void replaceInTextOf(TextView instance, String target, String replacement) {
        // The result is a plain String, so any spans or styling in the existing text are dropped.
        String newText = instance.getText().toString().replace(target, replacement);
        instance.setText(newText);
    }

    public static void capitalizeFirstLetterInTextOf(TextView instance) {
        String originalText = instance.getText().toString();
        String newText = StringOps.capitalizeFirstLetter(originalText);
        instance.setText(newText);
    }

    public static void addPaintFlagsTo(TextView subject, int flagMask) {
        int oldFlags = subject.getPaintFlags();
        // OR sets the mask's bits and keeps the others; for example, flags 0b0001 with mask 0b0100
        // become 0b0101.
        subject.setPaintFlags(oldFlags | flagMask);
    }

    public static void removePaintFlagsFrom(TextView subject, int flagMask) {
        int oldFlags = subject.getPaintFlags();
        // AND with the inverted mask clears only the mask's bits; for example, 0b0101 with mask
        // 0b0100 becomes 0b0001.
        subject.setPaintFlags(oldFlags & ~flagMask);
    }

    public static void setStrikethroughEnabled(TextView subject, boolean value) {
        if (value) {
            addPaintFlagsTo(subject, Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            removePaintFlagsFrom(subject, Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public static void __autoSetup(TextView subject, @Nullable CharSequence content, int nullContentVisibility, Func1<CharSequence, Boolean> hasContentEvalFunc) {
        if (hasContentEvalFunc.invoke(content)) {
            subject.setVisibility(View.VISIBLE);
            subject.setText(content);
        }
        else {
            // The text is cleared as well, so a view left INVISIBLE, or shown again later, does
            // not keep stale text.
            subject.setVisibility(nullContentVisibility);
            subject.setText(null);
        }
    }

    public static void autoSetup(TextView subject, @Nullable CharSequence content, int nullContentVisibility) {
        // By default, content counts as present only when it is non-null and not equal to the
        // empty string.
        __autoSetup(subject, content, nullContentVisibility, (text) -> (text != null) && (!text.equals("")));
    }

    public static void autoSetup(TextView subject, @Nullable CharSequence content, ViewVisibility nullContentVisibility) {
        autoSetup(subject, content, nullContentVisibility.ConstValue);
    }
}
