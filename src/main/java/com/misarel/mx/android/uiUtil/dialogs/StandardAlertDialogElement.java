/*
 * Names a title and the three standard alert dialog buttons.
 */
package com.misarel.mx.android.uiUtil.dialogs;

/**
 * The standard parts an alert dialog may use.
 */
public enum StandardAlertDialogElement
{
    TITLE,
    POSITIVE_BUTTON,
    NEUTRAL_BUTTON,
    NEGATIVE_BUTTON
}
