/*
 * Builds a button from a label and a click listener.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.view.View;

public interface IGuiButtonBuilder
{
    IGuiButton build(String label, View.OnClickListener onClickListener);
}
