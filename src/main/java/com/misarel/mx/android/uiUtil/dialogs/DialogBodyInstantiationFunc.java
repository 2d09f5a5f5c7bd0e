/*
 * Deprecated body factory; unlike DialogBodyInstantiationFunc2 it receives no layout argument.
 */
package com.misarel.mx.android.uiUtil.dialogs;

import android.content.Context;
import android.view.View;

/**
 * Creates the body view of a dialog; the listener lets the body act like a dialog button.
 */
@Deprecated
public interface DialogBodyInstantiationFunc
{
    View invoke(Context context, IDialogButtonClickListener listener);
}
