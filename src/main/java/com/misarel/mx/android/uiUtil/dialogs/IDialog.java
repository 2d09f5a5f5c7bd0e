/*
 * Exposes shown, canceled and dismissed events plus cancel and dismiss; only the shown event
 * passes the dialog.
 */
package com.misarel.mx.android.uiUtil.dialogs;

import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;

/**
 * A dialog with its lifecycle events.
 */
public interface IDialog
{
    IActionEvent1<IDialog> getOnShownEvent();
    IActionEvent getOnCanceledEvent();
    IActionEvent getOnDismissedEvent();
    void cancel();
    void dismiss();
}
