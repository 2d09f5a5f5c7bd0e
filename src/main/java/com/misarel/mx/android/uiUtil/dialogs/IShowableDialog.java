/*
 * Adds show to a dialog; the base interface can only close it.
 */
package com.misarel.mx.android.uiUtil.dialogs;

public interface IShowableDialog extends IDialog
{
    void show();
}
