/*
 * Toggleable enum field builder fixed to the toggleable editor enum layout: the base gets the enum
 * class, and the overrides name the spinner item layout and the label, toggle and value view ids
 * inside that layout.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;

import com.misarel.mx.android.uiUtil.guiBuilding.ToggleableGuiEnumFieldBuilder;
import com.misarel.sdk.oem.byu.R;

public final class ToggleableEditorGuiEnumFieldBuilder<TEnum extends Enum>
        extends ToggleableGuiEnumFieldBuilder<TEnum>
{

    public ToggleableEditorGuiEnumFieldBuilder(Context ctx, Class<TEnum> enumClass) {
        super(ctx, R.layout.toggleable_editor_gui_enum_field, enumClass);
    }


    @Override
    protected int declareSpinnerItemLayoutResId() {
        return R.layout.simple_spinner_item;
    }

    @Override
    protected int declareLabelViewId() {
        return R.id.labelText;
    }

    /**
     * Id of the view that turns the field on or off.
     */
    @Override
    protected int declareToggleViewId() {
        return R.id.toggle;
    }

    @Override
    protected int declareFieldViewId() {
        return R.id.valueField;
    }
}
