/*
 * Extends GuiLayout with shortcut methods for adding editor elements. A builder set is created
 * once from the layout's Context; most methods pick a builder from it, or create a new one per
 * call for multi-option and enum fields, and pass it with the caller's label and initial values to
 * the inherited begin and add methods. One addNewButton overload skips the builders and creates a
 * platform Button directly, adding it through addGuiElement.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.misarel.mx.android.uiUtil.guiBuilding.GuiLayout;
import com.misarel.mx.android.uiUtil.guiBuilding.IGuiField;
import com.misarel.mx.android.uiUtil.guiBuilding.IToggleableGuiButton;
import com.misarel.mx.android.uiUtil.guiBuilding.IToggleableGuiField;
import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;

public class EditorGuiLayout extends GuiLayout {

    private final EditorGuiBuilderSet guiBuilderSet;

    public EditorGuiLayout(Context ctx) {
        super(ctx);
        // Created once per layout and reused by every add call, so all elements share the same
        // builders and Context.
        this.guiBuilderSet = new EditorGuiBuilderSet(ctx);
    }


    public void beginGuiElementGroup(String headerText, boolean initialIsExpandedState) {
        beginGuiElementGroup(this.guiBuilderSet.GuiGroupLayoutBuilder, headerText, initialIsExpandedState);
    }

    public void addNewButton(String labelText, View.OnClickListener onClickListener) {
        addNewButton(this.guiBuilderSet.ButtonBuilder, labelText, onClickListener);
    }

    /**
     * Returns the toggleable handle so the caller keeps a reference to the added button.
     */
    public IToggleableGuiButton addNewToggleableButton(String labelText, View.OnClickListener onClickListener, boolean initialToggleState) {
        return addNewButton(this.guiBuilderSet.ToggleableButtonBuilder, labelText, onClickListener, initialToggleState);
    }




    public IGuiField<Boolean> addNewBoolField(String labelText, @NonNull Boolean initialValue) {
        return addNewField(this.guiBuilderSet.BoolField, labelText, initialValue);
    }

    public IToggleableGuiField<String> addNewToggleableStringField(String labelText, boolean initialToggleState, @NonNull String initialValue) {
        return addNewField(this.guiBuilderSet.ToggleableStringField, labelText, initialToggleState, initialValue);
    }

    /**
     * A new builder is made per call because the options and the display-name function differ for
     * each field.
     */
    public <TOption> IGuiField<TOption> addNewMultiOptionField(
            Iterable<TOption> options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc,
            String labelText, TOption initialValue)
    {
        return addNewField(new EditorGuiMultiOptionFieldBuilder<>(
                getContext(), options, includeNullOption, optionDisplayNameFunc), labelText, initialValue);
    }

    public <TOption> IGuiField<TOption> addNewMultiOptionField(
            TOption[] options, boolean includeNullOption, Func1<TOption, String> optionDisplayNameFunc,
            String labelText, TOption initialValue)
    {
        // The array is copied into a list and routed to the Iterable overload, so both overloads
        // build the field the same way.
        return addNewMultiOptionField(ArrayOps.toArrayList(options), includeNullOption, optionDisplayNameFunc, labelText, initialValue);
    }

    public <TEnum extends Enum> IGuiField<TEnum> addNewEnumField(
            Class<TEnum> enumClass, boolean includeNullOption, String labelText, TEnum initialValue)
    {
        // A new enum builder is made per call for the given class; includeNullOption is passed on
        // to it.
        return addNewField(new EditorGuiEnumFieldBuilder<>(getContext(), enumClass, includeNullOption), labelText, initialValue);
    }

    public <TEnum extends Enum> IToggleableGuiField<TEnum> addNewToggleableEnumField(
            Class<TEnum> enumClass, String labelText, boolean initialToggleState, @NonNull TEnum initialValue) {
        // The initial value is marked non-null, while the toggle state decides whether the field
        // starts enabled.
        return addNewField(new ToggleableEditorGuiEnumFieldBuilder<>(getContext(), enumClass), labelText, initialToggleState, initialValue);
    }




    /**
     * Unlike the other button methods, this builds a plain platform Button rather than inflating
     * the editor layout; a null label or action throws NullArgumentException.
     */
    public void addNewButton(String labelText, final Action onPressed) {
        if (labelText == null) {
            throw new NullArgumentException("title");
        }

        if (onPressed == null) {
            throw new NullArgumentException("onPressed");
        }

        Button button = new Button(getContext());
        button.setText(labelText);
        // The click listener ignores the clicked view and only runs the supplied action.
        button.setOnClickListener(e -> onPressed.invoke());
        this.addGuiElement(button);
    }
}
