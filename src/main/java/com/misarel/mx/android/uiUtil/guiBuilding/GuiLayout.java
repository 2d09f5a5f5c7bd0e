package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.LayoutParamsOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;

import java.util.LinkedList;

/**A container for GUI elements which lays out GUI elements vertically. Contains no fields or elements by default.*/
public class GuiLayout
{
    /**
     * Nesting is rootView > ScrollView > guiElementParentView. Elements go into
     * guiElementParentView or into the innermost open group.
     */
    private final FrameLayout rootView;
    private final LinearLayout guiElementParentView;

    private final Context context;

    /**
     * Groups opened by beginGuiElementGroup and not yet ended, outermost first. When it is empty,
     * elements go straight into guiElementParentView.
     */
    private final LinkedList<CollapsibleGuiGroupLayout> openGuiGroupLayoutStack = new LinkedList<>();

    /**
     * Initializes a new instance of the {@link GuiLayout} class.
     *
     * @param context The {@link Context} to use when initializing this object.
     */
    public GuiLayout(Context context)
    {
        this.context = context;

        //Create a ScrollView which this class's 'rootView' will contain to make sure that it can support content that goes off-screen.
        rootView = new FrameLayout(context);
        ScrollView scrollView = new ScrollView(context);
        {
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(true);
        }
        // The ScrollView fills the root. Its child is given WRAP_CONTENT height, so the content
        // can grow taller than the screen and scroll.
        rootView.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        guiElementParentView = new LinearLayout(context);
        guiElementParentView.setOrientation(LinearLayout.VERTICAL);
        // ScrollView is a FrameLayout, so FrameLayout.LayoutParams apply to its child.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 12dp margin on every side of the content.
        LayoutParamsOps.setMarginsInDp(context, contentLayoutParams, 12, 12, 12, 12);
        scrollView.addView(guiElementParentView, contentLayoutParams);
    }

    /**
     * Gets the GUI layout's root view.
     *
     * @return The GUI layout's root view.
     */
    public final View getRootView()
    {
        return rootView;
    }

    /**
     * Builds a new collapsible GUI element group, adds it as content and makes it the group that subsequently added GUI elements go into.
     *
     * @param newGroupLayoutBuilder  The builder which will be used to create the new group.
     * @param groupName              A user-visible caption for the new group.
     * @param initialIsExpandedState Whether the new group is initially expanded.
     */
    public final void beginGuiElementGroup(IGuiGroupLayoutBuilder newGroupLayoutBuilder, String groupName, boolean initialIsExpandedState)
    {
        CollapsibleGuiGroupLayout newGuiGroupLayout = newGroupLayoutBuilder.build(groupName, initialIsExpandedState);
        // The group is added before it is pushed, so a nested group lands in the previously open
        // group and not inside itself.
        addGuiElement(newGuiGroupLayout);
        // Stays open until endGuiElementGroup, and every element added in between goes inside it.
        openGuiGroupLayoutStack.addLast(newGuiGroupLayout);
    }

    /**
     * Closes the current GUI element group that was last created via {@link #beginGuiElementGroup}, and signals that any future calls made to
     * {@link #addGuiElement} - or any related methods like {@link #addNewButton} and {@link #addNewField} - pertain to the previous GUI element
     * group in the hierarchy. If there is no such level, then the GUI element will be directly added to this GUI layout; this is the default
     * scenario.
     */
    public final void endGuiElementGroup()
    {
        // An end call without a matching begin throws instead of doing nothing.
        if (openGuiGroupLayoutStack.isEmpty())
            throw new InvalidOperationException("'openGuiGroupLayoutStack' is empty.");
        openGuiGroupLayoutStack.removeLast();
    }

    /**
     * Adds a view as content to this GUI layout. If this GUI layout is currently inside a GUI element group, as a result of a call to
     * {@link #beginGuiElementGroup}, then the view will be added to that group element; otherwise, the view will be added directly to this layout
     * instance.
     *
     * @param elementViewRoot The root {@link View} of the GUI element to add as content.
     */
    public final void addGuiElement(View elementViewRoot)
    {
        // Only the innermost open group gets the view. Both branches give MATCH_PARENT width and
        // WRAP_CONTENT height.
        if (!openGuiGroupLayoutStack.isEmpty())
            openGuiGroupLayoutStack.getLast().addContentView(elementViewRoot);
        else
            guiElementParentView.addView(elementViewRoot, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a new GUI button using the specified builder and adds it as content to this GUI layout. If this GUI layout is currently inside a GUI
     * element group, as a result of a call to {@link #beginGuiElementGroup}, then the button will be added to that group element; otherwise, it
     * will be added directly to this layout instance.
     *
     * @param guiButtonBuilder The builder which will be used to create the new button.
     * @param labelText        The text label on the button.
     * @param clickCallback    The method to invoke when the button is clicked.
     */
    public final void addNewButton(IGuiButtonBuilder guiButtonBuilder, String labelText, View.OnClickListener clickCallback)
    {
        // The plain button is not returned, so callers keep no handle to it.
        IGuiButton newGuiButton = guiButtonBuilder.build(labelText, clickCallback);
        addGuiElement(newGuiButton.getRootView());
    }

    /**
     * Builds a new toggle-able GUI button using the specified builder and adds it as content to this GUI layout. If this GUI layout is currently
     * inside a GUI element group, as a result of a call to {@link #beginGuiElementGroup}, then the button will be added to that group element;
     * otherwise, it will be added directly to this layout instance.
     *
     * @param guiButtonBuilder The builder which will be used to create the new button.
     * @param labelText        The text label on the button.
     * @param clickCallback    The method to invoke when the button is clicked.
     * @return The newly-built GUI button.
     */
    public final IToggleableGuiButton addNewButton(IToggleableGuiButtonBuilder guiButtonBuilder, String labelText, View.OnClickListener clickCallback, boolean initiallyEnabled)
    {
        IToggleableGuiButton newGuiButton = guiButtonBuilder.build(labelText, clickCallback, initiallyEnabled);
        addGuiElement(newGuiButton.getRootView());
        return newGuiButton;
    }

    /**
     * Builds a new GUI field using the specified builder and adds it as content to this GUI layout. If this GUI layout is currently inside a GUI
     * element group, as a result of a call to {@link #beginGuiElementGroup}, then the field will be added to that group element; otherwise, it
     * will be added directly to this layout instance.
     *
     * @param guiFieldBuilder The builder which will be used to create the new field.
     * @param labelText       The text label on the field.
     * @param initialValue    The initial value to assign to the field.
     * @param <TFieldValue>   The type which the field's values will be interpreted as.
     * @return The newly-built GUI field.
     */
    public final <TFieldValue> IGuiField<TFieldValue> addNewField(IGuiFieldBuilder<TFieldValue> guiFieldBuilder, String labelText, TFieldValue initialValue)
    {
        // Construction is left to the builder; this method only places the resulting root view.
        IGuiField<TFieldValue> newGuiField = guiFieldBuilder.build(labelText, initialValue);
        addGuiElement(newGuiField.getRootView());
        return newGuiField;
    }

    /**
     * Builds a new toggle-able GUI field using the specified builder and adds it as content to this GUI layout. If this GUI layout is currently
     * inside a GUI element group, as a result of a call to {@link #beginGuiElementGroup}, then the field will be added to that group element;
     * otherwise, it will be added directly to this layout instance.
     *
     * @param guiFieldBuilder The builder which will be used to create the new field.
     * @param labelText       The text label on the field.
     * @param initialValue    The initial value to assign to the field.
     * @param <TFieldValue>   The type which the field's values will be interpreted as.
     * @return The newly-built GUI field.
     */
    public final <TFieldValue> IToggleableGuiField<TFieldValue> addNewField(IToggleableGuiFieldBuilder<TFieldValue> guiFieldBuilder, String labelText, @Nullable TFieldValue initialValue)
    {
        IToggleableGuiField<TFieldValue> newGuiField = guiFieldBuilder.build(labelText, initialValue);
        addGuiElement(newGuiField.getRootView());
        return newGuiField;
    }

    /**
     * Builds a new toggle-able GUI field using the specified builder and adds it as content to this GUI layout. If this GUI layout is currently
     * inside a GUI element group, as a result of a call to {@link #beginGuiElementGroup}, then the field will be added to that group element;
     * otherwise, it will be added directly to this layout instance.
     *
     * @param guiFieldBuilder The builder which will be used to create the new field.
     * @param labelText       The text label on the field.
     * @param initialValue    The initial value to assign to the field.
     * @param <TFieldValue>   The type which the field's values will be interpreted as.
     * @return The newly-built GUI field.
     */
    public final <TFieldValue> IToggleableGuiField<TFieldValue> addNewField(IToggleableGuiFieldBuilder<TFieldValue> guiFieldBuilder, String labelText, boolean initiallyEnabled, @NonNull TFieldValue initialValue)
    {
        // Unlike the overload above, the enabled state is passed explicitly and initialValue is
        // marked non-null.
        IToggleableGuiField<TFieldValue> newGuiField = guiFieldBuilder.build(labelText, initiallyEnabled, initialValue);
        addGuiElement(newGuiField.getRootView());
        return newGuiField;
    }

    /**
     * Exposes the constructor's context to subclasses.
     */
    protected final Context getContext()
    {
        return context;
    }
}
