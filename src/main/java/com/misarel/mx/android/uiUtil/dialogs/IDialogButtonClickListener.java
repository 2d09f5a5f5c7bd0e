/*
 * Receives the dialog whose button was clicked, e.g. to dismiss it.
 */
package com.misarel.mx.android.uiUtil.dialogs;

public interface IDialogButtonClickListener
{
    void onClick(IDialog dialog);
}
