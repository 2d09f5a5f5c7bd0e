/*
 * Ties a CompoundButton's checked state to a Boolean field value: reads and writes map directly to
 * isChecked and setChecked, and a checked-change listener forwards each new state to the
 * field-changed callback.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.annotation.LayoutRes;

import com.misarel.mx.java.elements.primitive.Action1;

/**An implementation of {@link AbstractGuiFieldBuilder} that specifically handles and builds {@link CompoundButton} subclass(es) to display and input boolean values.*/
public abstract class GuiBoolFieldBuilder extends AbstractGuiFieldBuilder<Boolean, CompoundButton>
{
    public GuiBoolFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID)
    {
        super(context, fieldViewLayoutID);
    }

    @Override
    protected void assignOnFieldValueChangedByUserCallback(CompoundButton fieldView, Action1<Boolean> onFieldValueChangedByUserCallback)
    {
        fieldView.setOnCheckedChangeListener((CompoundButton button, boolean newCheckedState) -> {
            // The new state is read again through getFieldValue instead of using newCheckedState;
            // both give the same value. This listener fires on any change of the checked state,
            // including calls to setChecked.
            onFieldValueChangedByUserCallback.invoke(getFieldValue(fieldView));
        });
    }

    @Override
    protected Boolean getFieldValue(CompoundButton fieldView)
    {
        return fieldView.isChecked();
    }
    @Override
    protected void setFieldValue(CompoundButton fieldView, Boolean value)
    {
        // value is unboxed here, so passing a null Boolean throws NullPointerException.
        fieldView.setChecked(value);
    }
}
