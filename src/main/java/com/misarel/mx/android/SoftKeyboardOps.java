/*
 * Shows or hides the soft keyboard for whichever view currently has focus in an activity, using
 * the InputMethodManager obtained through ContextOps. Both methods return false without touching
 * the keyboard when nothing is focused; otherwise they return the manager's own boolean result.
 */
package com.misarel.mx.android;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class SoftKeyboardOps {
    private SoftKeyboardOps() { }

    @PendingTests
    public static boolean showFor(Activity subject, @Nullable Integer __softInputModeFlags) {
        View focusedView = subject.getCurrentFocus();

        if (focusedView == null) {
            return false;
        }

        Window window = subject.getWindow();

        // Caller-supplied flags replace the window's soft-input mode; with null the mode is reset
        // to 0 instead of being left as it was.
        if (__softInputModeFlags != null) {
            window.setSoftInputMode(__softInputModeFlags);
        }
        else {
            window.setSoftInputMode(0);

            // TODO: Other available bit-flag values. These probably require more research.
            //  - SOFT_INPUT_IS_FORWARD_NAV
            //  - SOFT_INPUT_STATE_ALWAYS_HIDDEN
            //  - SOFT_INPUT_STATE_ALWAYS_VISIBLE
            //  - SOFT_INPUT_STATE_HIDDEN
            //  - SOFT_INPUT_STATE_VISIBLE
            //  - SOFT_INPUT_STATE_UNSPECIFIED
            //  - SOFT_INPUT_STATE_UNCHANGED
            //  - SOFT_INPUT_ADJUST_NOTHING
            //  - SOFT_INPUT_ADJUST_PAN
            //  - SOFT_INPUT_ADJUST_RESIZE
            //  - SOFT_INPUT_ADJUST_UNSPECIFIED
            //  ----
            //  - SOFT_INPUT_MASK_ADJUST
            //  - SOFT_INPUT_MASK_STATE
        }

        InputMethodManager imm = ContextOps.getInputMethodManagerFrom(subject);
        // Flags 0 makes a plain show request, with neither the implicit nor the forced flag.
        return imm.showSoftInput(focusedView, 0);
    }

    @PendingTests
    public static boolean hideFor(Activity subject) {
        View focusedView = subject.getCurrentFocus();

        if (focusedView == null) {
            return false;
        }

        InputMethodManager imm = ContextOps.getInputMethodManagerFrom(subject);
        // Hiding is keyed by the focused view's window token, while showing is keyed by the view
        // itself.
        return imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
}
