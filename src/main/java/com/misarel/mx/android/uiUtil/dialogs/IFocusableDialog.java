package com.misarel.mx.android.uiUtil.dialogs;

import com.misarel.mx.java.focusHandling.IFocusable;

/**
 * A dialog that shows only while it holds the focus of a focus provider.
 */
public interface IFocusableDialog extends IShowableDialog, IFocusable
{
}
