/*
 * Static helpers that recolor a Snackbar's message text and action text by finding the matching
 * TextView inside the Snackbar's root view and setting its text color.
 */
package com.misarel.mx.android;

import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.google.android.material.snackbar.Snackbar;
import com.misarel.sdk.oem.byu.R;

public final class SnackbarOps {
    private SnackbarOps() { }

    public static void setTextColor(Snackbar subject, @ColorInt int value) {
        TextView tv = subject.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(value);
    }

    public static void setActionTextColor(Snackbar subject, @ColorInt int value) {
        TextView tv = subject.getView().findViewById(R.id.snackbar_action);
        tv.setTextColor(value);
    }
}
