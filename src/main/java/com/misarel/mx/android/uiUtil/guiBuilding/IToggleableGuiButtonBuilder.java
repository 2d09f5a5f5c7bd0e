/*
 * Builders implement only the three-argument build; the inherited two-argument build delegates to
 * it with the toggle state set.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.view.View;

public interface IToggleableGuiButtonBuilder extends IGuiButtonBuilder
{
    IToggleableGuiButton build(String label, View.OnClickListener onClickListener, boolean initialToggleState);

    /** An enabled button. */
    @Override
    default IGuiButton build(String label, View.OnClickListener onClickListener)
    {
        return build(label, onClickListener, true);
    }
}
