/*
 * Enabling goes straight to the root view's setEnabled; the button keeps no state of its own.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

/**
 * A button that can be enabled and disabled.
 */
public interface IToggleableGuiButton extends IGuiButton
{
    default void setEnabled(boolean enabled)
    {
        getRootView().setEnabled(enabled);
    }
}
