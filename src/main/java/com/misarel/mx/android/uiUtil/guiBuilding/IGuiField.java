/*
 * Pairs getValue and setValue with an event that passes the new value to its listeners.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import com.misarel.mx.java.interfaces.IActionEvent1;

/**
 * A labelled input field; its event fires on changes made by the user.
 */
public interface IGuiField<TValue> extends IGuiElement
{
    IActionEvent1<TValue> getOnValueChangedEvent();
    TValue getValue();
    void setValue(TValue newValue);
}
