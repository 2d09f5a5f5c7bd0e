/*
 * Bundles the builders that create editor UI elements, all bound to the one Context passed to the
 * constructor. Every field is final and set once there. Group layouts and buttons are inflated
 * fresh on each build call, while the string, toggleable string and bool field builders are given
 * a layout resource and report which child view ids hold the label, toggle and value.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.uiUtil.guiBuilding.CollapsibleGuiGroupLayout;
import com.misarel.mx.android.uiUtil.guiBuilding.GuiBoolFieldBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.GuiStringFieldBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.IGuiButtonBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.IGuiGroupLayoutBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.IToggleableGuiButton;
import com.misarel.mx.android.uiUtil.guiBuilding.IToggleableGuiButtonBuilder;
import com.misarel.mx.android.uiUtil.guiBuilding.ToggleableGuiStringFieldBuilder;
import com.misarel.sdk.oem.byu.R;

public final class EditorGuiBuilderSet {

    public final IGuiGroupLayoutBuilder GuiGroupLayoutBuilder;

    public final IToggleableGuiButtonBuilder ToggleableButtonBuilder;
    public final IGuiButtonBuilder ButtonBuilder;

    public final GuiStringFieldBuilder StringField;
    public final ToggleableGuiStringFieldBuilder ToggleableStringField;

    public final GuiBoolFieldBuilder BoolField;

    /**
     * Each builder captures ctx, so views they create belong to that Context for as long as this
     * set is used.
     */
    public EditorGuiBuilderSet(Context ctx) {
        this.GuiGroupLayoutBuilder = new IGuiGroupLayoutBuilder() {

            @Override
            public CollapsibleGuiGroupLayout build(@NonNull String headerText, boolean initialIsExpandedState) {
                // A new layout is inflated per call, so each group is a separate view; header text
                // and expanded state are applied before it is returned.
                CollapsibleGuiGroupLayout layout = ContextOps.<CollapsibleGuiGroupLayout>inflateFrom(ctx, R.layout.editor_gui_collapsible_group_layout);
                layout.setHeaderText(headerText);
                layout.setExpanded(initialIsExpandedState);
                return layout;
            }
        };

        this.ToggleableButtonBuilder = new IToggleableGuiButtonBuilder() {

            @Override
            public IToggleableGuiButton build(String label, View.OnClickListener onClickListener, boolean initialToggleState) {
                // The inflated root wraps the button; the button is found by id inside it, so the
                // layout must contain R.id.button.
                ViewGroup newInstanceLayout = ContextOps.inflateFrom(ctx, R.layout.editor_gui_button);
                Button button = newInstanceLayout.findViewById(R.id.button);
                button.setText(label);
                button.setOnClickListener(onClickListener);
                // The toggle state maps to the enabled flag: false produces a disabled button.
                button.setEnabled(initialToggleState);


                // The wrapper exposes only the inflated root, not the inner button, so callers add
                // the whole layout to their GUI.
                return new IToggleableGuiButton() {
                    @Override
                    public View getRootView() {
                        return newInstanceLayout;
                    }
                };
            }
        };

        // Shares the toggleable builder instance, so plain buttons come from the same inflated
        // button layout.
        this.ButtonBuilder = ToggleableButtonBuilder;

        // The ids returned below must exist in the string field layout, since the base builder
        // looks up the label and value views by them.
        this.StringField = new GuiStringFieldBuilder(ctx, R.layout.editor_gui_string_field) {

            @Override
            protected int declareLabelViewId() {
                return R.id.labelText;
            }

            @Override
            protected int declareFieldViewId() {
                return R.id.valueField;
            }
        };

        // Same as the string field, plus the id of the toggle view inside the toggleable layout.
        this.ToggleableStringField = new ToggleableGuiStringFieldBuilder(ctx, R.layout.toggleable_editor_gui_string_field) {
            @Override
            protected int declareLabelViewId() {
                return R.id.labelText;
            }

            @Override
            protected int declareToggleViewId() {
                return R.id.toggle;
            }

            @Override
            protected int declareFieldViewId() {
                return R.id.valueField;
            }
        };

        // Bool fields use their own layout but the same label and value ids as the string field.
        this.BoolField = new GuiBoolFieldBuilder(ctx, R.layout.editor_gui_bool_field) {
            @Override
            protected int declareLabelViewId() {
                return R.id.labelText;
            }

            @Override
            protected int declareFieldViewId() {
                return R.id.valueField;
            }
        };

    }
}
