/*
 * The layout type is a type parameter, so each kind of dialog can pass the layout its body is
 * built in.
 */
package com.misarel.mx.android.uiUtil.dialogs;

import android.content.Context;
import android.view.View;

/**
 * Creates the body view of a dialog within its layout; the listener lets the body act like a
 * dialog button.
 */
public interface DialogBodyInstantiationFunc2<TLayout>
{
    View invoke(Context context, IDialogButtonClickListener listener, TLayout layout);
}
