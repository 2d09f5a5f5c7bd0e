/*
 * Maps a fixed set of options onto Spinner positions, optionally with a null choice at position 0.
 * The constructor builds a position-to-value list and a value-to-position table. onInitFieldView
 * fills the spinner with display names in that same list order, so a spinner position indexes the
 * list directly. getFieldValue and setFieldValue translate through these two structures.
 * Subclasses supply the item row layout through declareSpinnerItemLayoutResId, which the
 * constructor calls.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.LayoutRes;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullElementInArgumentException;

import java.util.ArrayList;

public abstract class GuiMultiOptionFieldBuilder<TOption> extends AbstractGuiFieldBuilder<TOption, Spinner>
{
    private final boolean includeNullOption;
    @LayoutRes
    private final int spinnerItemLayoutResId;

    private final ArrayList<TOption> indexVsValueBindings;
    private final StrictHashtable<TOption, Integer> valueVsIndexBindings;
    private final Func1<TOption, String> optionDisplayNameFunc;

    public GuiMultiOptionFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID, Iterable<TOption> options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc)
    {
        super(context, fieldViewLayoutID);
        // With the null choice each real option moves one position down, for example options [A,
        // B] become list [null, A, B].
        int indexOffset = includeNullOption ? 1 : 0;
        spinnerItemLayoutResId = declareSpinnerItemLayoutResId();

        // Nulls are rejected because null is reserved for the optional null choice and cannot be a
        // table key.
        if (IterableOps.containsNullElement(options))
            throw new NullElementInArgumentException("options");
        this.includeNullOption = indexOffset == 1;

        indexVsValueBindings = new ArrayList<>();
        if (indexOffset == 1)
            indexVsValueBindings.add(null);//This will be the nullity-option's entry.
        CollectionOps.addAllTo(indexVsValueBindings, options);

        valueVsIndexBindings = new StrictHashtable<>();
        // The loop starts after the null entry, so in the [null, A, B] example the table gets A→1
        // and B→2 and no null key.
        for (int i = indexOffset; i < indexVsValueBindings.size(); i++)
        {
            TOption option = indexVsValueBindings.get(i);
            valueVsIndexBindings.add(option, i);
        }

        this.optionDisplayNameFunc = optionDisplayNameFunc;
    }

    public GuiMultiOptionFieldBuilder(Context context, @LayoutRes int fieldViewLayoutID, TOption[] options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc)
    {
        // The array is copied into an ArrayList and handled by the Iterable constructor.
        this(context, fieldViewLayoutID, ArrayOps.toArrayList(options), includeNullOption, optionDisplayNameFunc);
    }

    @Override
    protected void onInitFieldView(Spinner fieldView)
    {
        // Names are produced in list order, so adapter position i shows the entry at list index i.
        String[] optionNameStrs = IterableOps.toArray(String.class, IterableOps.convert(indexVsValueBindings, optionDisplayNameFunc));
        ArrayAdapter<String> fieldViewAdapter = new ArrayAdapter<>(getContext(), spinnerItemLayoutResId, optionNameStrs);
        fieldView.setAdapter(fieldViewAdapter);
    }

    @Override
    protected void assignOnFieldValueChangedByUserCallback(Spinner fieldView, Action1<TOption> onFieldValueChangedByUserCallback)
    {
        fieldView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Spinner can also deliver this for selections made through setSelection, not only
                // for user picks.
                onFieldValueChangedByUserCallback.invoke(getFieldValue(fieldView));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    @Override
    protected TOption getFieldValue(Spinner fieldView)
    {
        // The spinner position is used directly as a list index; with a null choice, position 0
        // yields null.
        return indexVsValueBindings.get(fieldView.getSelectedItemPosition());
    }

    @Override
    protected void setFieldValue(Spinner fieldView, TOption value)
    {
        // null is accepted only when a null choice exists, selecting position 0; otherwise
        // InvalidOperationException is thrown.
        if (value == null)
        {
            if (includeNullOption)
                fieldView.setSelection(0);
            else
                throw new InvalidOperationException("value == null && !includeNullOption");
        }
        else
            fieldView.setSelection(valueVsIndexBindings.get(value));
    }

    /**
     * Called from the constructor, before any subclass constructor body has run.
     */
    @LayoutRes
    protected abstract int declareSpinnerItemLayoutResId();
}
