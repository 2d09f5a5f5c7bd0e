/*
 * Multi-option field builder with the editor layout and view ids fixed in. Both constructors pass
 * the caller's options, null-option flag and display-name function to the base with the editor
 * enum field layout, one accepting any Iterable and the other an array. The overrides tell the
 * base which spinner item layout to use and which child views hold the label and the value.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;

import com.misarel.mx.android.uiUtil.guiBuilding.GuiMultiOptionFieldBuilder;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.sdk.oem.byu.R;

public class EditorGuiMultiOptionFieldBuilder<TOption>
        extends GuiMultiOptionFieldBuilder<TOption>
{

    public EditorGuiMultiOptionFieldBuilder(Context ctx, Iterable<TOption> options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc) {
        super(ctx, R.layout.editor_gui_enum_field, options, includeNullOption, optionDisplayNameFunc);
    }

    public EditorGuiMultiOptionFieldBuilder(Context ctx, TOption[] options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc) {
        super(ctx, R.layout.editor_gui_enum_field, options, includeNullOption, optionDisplayNameFunc);
    }

    /**
     * Layout used for each spinner entry.
     */
    @Override
    protected int declareSpinnerItemLayoutResId() {
        return R.layout.simple_spinner_item;
    }

    @Override
    protected int declareLabelViewId() {
        return R.id.labelText;
    }

    @Override
    protected int declareFieldViewId() {
        return R.id.valueField;
    }
}
