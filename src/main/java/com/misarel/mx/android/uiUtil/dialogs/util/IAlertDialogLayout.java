package com.misarel.mx.android.uiUtil.dialogs.util;

/**
 * The layout an alert dialog's body is created in.
 */
public interface IAlertDialogLayout
{
}
