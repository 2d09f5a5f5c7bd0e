/*
 * Builds a collapsible group with a header, initially expanded or collapsed.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

public interface IGuiGroupLayoutBuilder
{
    CollapsibleGuiGroupLayout build(String headerText, boolean initialIsExpandedState);
}
