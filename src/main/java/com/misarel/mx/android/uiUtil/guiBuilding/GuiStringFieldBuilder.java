/*
 * Adapts the generic field builder to EditText. Values are read and written as the field's text,
 * and a TextWatcher passes each change of the text to the callback that the base supplies.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import androidx.annotation.LayoutRes;
import com.misarel.mx.java.elements.primitive.Action1;

/**
 * Builds text fields (EditText) for string values.
 */
public abstract class GuiStringFieldBuilder extends AbstractGuiFieldBuilder<String, EditText>
{
    public GuiStringFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID)
    {
        super(context, fieldViewLayoutID);
    }

    @Override
    protected void assignOnFieldValueChangedByUserCallback(EditText fieldView, Action1<String> onFieldValueChangedByUserCallback)
    {
        // Only afterTextChanged does work; the other two TextWatcher callbacks must exist but stay
        // empty.
        fieldView.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s)
            {
                // Passes the whole text as a String after each edit, e.g. typing a third character
                // into "ab" sends "abc".
                onFieldValueChangedByUserCallback.invoke(s.toString());
            }
        });
    }

    @Override
    protected String getFieldValue(EditText fieldView)
    {
        // getText returns an Editable; toString copies out its current content.
        return fieldView.getText().toString();
    }

    @Override
    protected void setFieldValue(EditText fieldView, String value)
    {
        fieldView.setText(value);
    }
}
