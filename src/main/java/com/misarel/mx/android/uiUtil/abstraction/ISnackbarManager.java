/*
 * Declares one method that shows a temporary message for a given time span.
 */
package com.misarel.mx.android.uiUtil.abstraction;

import androidx.annotation.Nullable;
import com.misarel.mx.java.time.TimeSpan;

/**
 * Shows short messages one after another; a message with the identifier of a queued or shown one
 * replaces it.
 */
public interface ISnackbarManager
{
    void showTempMessage(String messageText, TimeSpan duration, @Nullable Object identifier);
}
