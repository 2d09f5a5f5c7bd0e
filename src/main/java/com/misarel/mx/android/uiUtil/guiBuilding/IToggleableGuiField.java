/*
 * Unlike IGuiField it has no change event, only get and set.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

/**
 * A labelled input field with an on/off toggle; its value is null while toggled off.
 */
public interface IToggleableGuiField<TValue> extends IGuiElement
{
    TValue getValue();
    void setValue(TValue newValue);
}
