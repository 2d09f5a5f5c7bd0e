/*
 * Marker for built buttons; it adds nothing to IGuiElement.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

public interface IGuiButton extends IGuiElement
{
}
