/*
 * Fits the toggleable field builder to EditText by reading and writing the field's text. Unlike
 * GuiStringFieldBuilder it registers no callback for text changes.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.widget.EditText;
import androidx.annotation.LayoutRes;

/**
 * Builds toggleable text fields (EditText) for string values.
 */
public abstract class ToggleableGuiStringFieldBuilder extends AbstractToggleableGuiFieldBuilder<String, EditText>
{
    public ToggleableGuiStringFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID)
    {
        super(context, fieldViewLayoutID);
    }

    @Override
    protected String getFieldValue(EditText fieldView)
    {
        // An empty field yields an empty string, not null.
        return fieldView.getText().toString();
    }

    @Override
    protected void setFieldValue(EditText fieldView, String value)
    {
        fieldView.setText(value);
    }
}
