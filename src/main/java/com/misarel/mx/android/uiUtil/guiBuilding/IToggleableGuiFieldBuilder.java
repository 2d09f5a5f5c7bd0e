/*
 * Two ways to build a toggleable field: the toggle follows from initialValue or is given
 * explicitly.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

public interface IToggleableGuiFieldBuilder<TValue>
{
    /** Toggled on when initialValue is not null. */
    IToggleableGuiField<TValue> build(String labelText, TValue initialValue);
    IToggleableGuiField<TValue> build(String labelText, boolean isToggledOn, TValue initialValue);
}
