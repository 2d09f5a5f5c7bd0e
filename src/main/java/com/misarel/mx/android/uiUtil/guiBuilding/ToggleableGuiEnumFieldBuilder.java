package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.LayoutRes;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.elements.primitive.Func1;

/**
 * An implementation of {@link AbstractToggleableGuiFieldBuilder} that specifically handles and builds {@link Spinner} subclass(es) to display and
 * input values of a specific {@link Enum} type.
 *
 * @param <TEnum> The enum type used as the field's value.
 */
public abstract class ToggleableGuiEnumFieldBuilder<TEnum extends Enum> extends AbstractToggleableGuiFieldBuilder<TEnum, Spinner>
{
    @LayoutRes
    private final int spinnerItemLayoutResId;

    /**
     * Position i holds the i-th constant in declaration order. valueVsIndexBindings is its
     * inverse.
     */
    private final TEnum[] indexVsValueBindings;
    private final StrictHashtable<TEnum, Integer> valueVsIndexBindings;

    /**
     * Initializes a new instance of the {@link ToggleableGuiEnumFieldBuilder} type.
     *
     * @param context           The {@link Context} to use.
     * @param fieldViewLayoutID The layout resource ID of the {@link Spinner} view which represents the new field.
     * @param enumClass         A ref to the enum class, used to determine possible values.
     */
    public ToggleableGuiEnumFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID, Class<TEnum> enumClass)
    {
        super(context, fieldViewLayoutID);
        // Called from the constructor, so an override cannot rely on the subclass's own fields.
        spinnerItemLayoutResId = declareSpinnerItemLayoutResId();

        indexVsValueBindings = enumClass.getEnumConstants();
        valueVsIndexBindings = new StrictHashtable<>();
        for (int i = 0; i < indexVsValueBindings.length; i++)
            valueVsIndexBindings.add(indexVsValueBindings[i], i);
    }

    @Override
    protected void onInitFieldView(Spinner fieldView)
    {
        // Labels come from name(), the declared identifier, so an overridden toString does not
        // change them.
        String[] optionNameStrs = IterableOps.toArray(String.class, IterableOps.convert(indexVsValueBindings, new Func1<TEnum, String>()
        {
            @Override
            public String invoke(TEnum enumValue)
            {
                return enumValue.name();
            }
        }));
        ArrayAdapter<String> fieldViewAdapter = new ArrayAdapter<>(getContext(), spinnerItemLayoutResId, optionNameStrs);
        fieldView.setAdapter(fieldViewAdapter);
    }

    @Override
    protected TEnum getFieldValue(Spinner fieldView)
    {
        // There is no null entry here. Every position is a constant, and a missing selection (-1)
        // makes the array access throw.
        return indexVsValueBindings[fieldView.getSelectedItemPosition()];
    }

    @Override
    protected void setFieldValue(Spinner fieldView, TEnum value)
    {
        // Expects a non-null constant. The looked-up Integer is unboxed for setSelection.
        fieldView.setSelection(valueVsIndexBindings.get(value));
    }

    @LayoutRes
    protected abstract int declareSpinnerItemLayoutResId();
}
