/*
 * Gives access to the root view of a built element.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.view.View;

/**
 * A built GUI element.
 */
public interface IGuiElement
{
    View getRootView();
}
