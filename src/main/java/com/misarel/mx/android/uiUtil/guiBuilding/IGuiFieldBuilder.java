/*
 * Builds a labelled field that holds initialValue from the start.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

public interface IGuiFieldBuilder<TValue>
{
    IGuiField<TValue> build(String labelText, TValue initialValue);
}
