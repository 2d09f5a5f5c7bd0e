/*
 * Immutable pair of caption and listener; the listener receives the dialog whose button was
 * clicked.
 */
package com.misarel.mx.android.uiUtil.dialogs;

/**
 * The caption and click handler of a dialog button.
 */
public final class DialogButtonSpecs
{
    public final CharSequence Caption;
    public final IDialogButtonClickListener ClickListener;

    public DialogButtonSpecs(CharSequence caption, IDialogButtonClickListener clickListener)
    {
        Caption = caption;
        ClickListener = clickListener;
    }
}
