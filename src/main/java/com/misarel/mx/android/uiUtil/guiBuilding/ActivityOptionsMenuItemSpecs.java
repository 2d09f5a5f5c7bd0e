package com.misarel.mx.android.uiUtil.guiBuilding;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;
import com.misarel.mx.android.debugUtil.ui.EditorGuiLayout;
import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.BoolOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IProperty;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.ListOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.miscUtil.AbstractCloneable;

import java.util.ArrayList;

/**
 * Describes one options-menu item, with its '/'-separated sub-menu path, label, click listener and
 * enabled flag, and renders it either as a native menu entry or as a field in an EditorGuiLayout.
 * Three final subclasses fill it in: Action runs a caller-supplied listener, MultiOption cycles a
 * property through a list of options, and Toggle flips a boolean property. Setters return the
 * concrete subclass through self() so calls can be chained. The menu label can carry the current
 * property state, while the editor layout uses the plain label.
 */
public abstract class ActivityOptionsMenuItemSpecs<TSelf extends ActivityOptionsMenuItemSpecs<TSelf>>
		extends AbstractCloneable<TSelf>
		implements IReturnsSelf<TSelf> {
	
	/**
	 * The returned boolean becomes the native menu item's click result.
	 */
	public static interface ClickListener { boolean onClick(Activity hostActivity); }
	
	// <editor-fold desc="public static class Action : ActivityOptionsMenuItemSpecs<Action>">
	public final static class Action extends ActivityOptionsMenuItemSpecs<Action> {
		public static interface ClickHandler { void onClick(Activity hostActivity); }
		
		public Action setClickListener(ClickListener clickListener) {
			this.clickListener = clickListener;
			return self();
		}
		public Action setClickHandler(ClickHandler clickHandler) {
			// Adapts a handler with no result by always returning true, while a null handler
			// clears the listener.
			return clickHandler == null ? setClickListener(null) : setClickListener(hostActivity -> {
				clickHandler.onClick(hostActivity);
				return true;
			});
		}
		public Action setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			return self();
		}
		public Action initialize(String subMenuPath, String label, ActivityOptionsMenuItemSpecs.ClickListener clickListener) {
			return this.setSubMenuPath(subMenuPath).setLabel(label).setClickListener(clickListener);
		}
		
		@Override
		public void addSelfToEditorGuiLayout(Activity hostActivity, EditorGuiLayout editorGuiLayout) {
			final Action itemDefinition = this;
			// The editor button calls the same listener as the menu item and is shown enabled or
			// disabled according to isEnabled.
			editorGuiLayout.addNewToggleableButton(this.getLabel(false), v -> handleToggleableButtonClick(itemDefinition, hostActivity, v), this.isEnabled);
		}
		private static void handleToggleableButtonClick(Action itemDefinition, Activity hostActivity, View v) {
			Callback.onClick_ENTER(v);
			try {
				// Editor buttons do not use the listener's boolean result.
				itemDefinition.getClickListener().onClick(hostActivity);
			} finally {
				Callback.onClick_EXIT();
			}
		}
		/**
		 * This rank of 1, against 2 for toggles and multi-options, is what the editor tree uses to
		 * order values within a group.
		 */
		@Override
		public int getListOrderRank() {
			return 1;
		}
	}// </editor-fold>
	// <editor-fold desc="public static class MultiOption<TOption> : ActivityOptionsMenuItemSpecs<MultiOption<TOption>>">
	public final static class MultiOption<TOption> extends ActivityOptionsMenuItemSpecs<MultiOption<TOption>> {
		/**
		 * Boxed. It is set by setOptions and read by getSelectedOptionIndex when the property
		 * holds null.
		 */
		private Boolean includeNullOption;
		private final ArrayList<TOption> optionList = new ArrayList<>();
		private Func1<TOption, String> optionDisplayNameFunc;
		private IProperty<TOption> affectedProperty;
		
		public MultiOption() {
			super();
			// Installed in the constructor as the only listener a MultiOption has. Each click
			// advances the property to the next option, and an empty list makes the click a no-op
			// that still reports true.
			this.clickListener = new ClickListener() {
				@Override public boolean onClick(Activity hostActivity) {
					if (ActivityOptionsMenuItemSpecs.MultiOption.this.optionList.size() == 0) {
						return true;
					}
					Integer currentIndex = getSelectedOptionIndex();
					// Wraps the next index into 0..size-1, so with three options index 2 goes to
					// 0, and a null current value starts at 0. Cycling never selects null, even
					// when includeNullOption is set.
					Integer newIndex = IntOps.fracExc(currentIndex != null ? (currentIndex + 1) : 0, 0, ActivityOptionsMenuItemSpecs.MultiOption.this.optionList.size());
					affectedProperty.set(ActivityOptionsMenuItemSpecs.MultiOption.this.optionList.get(newIndex));
					return true;
				}
			};
		}
		
		public MultiOption<TOption> setOptions(Iterable<TOption> options, boolean includeNullOption) {
			// Replaces the list rather than appending to it, and a null iterable leaves the list
			// empty.
			this.optionList.clear();
			if (options != null) { CollectionOps.addAllTo(this.optionList, options); }
			this.includeNullOption = includeNullOption;
			return this;
		}
		public MultiOption<TOption> setOptions(TOption[] options, boolean includeNullOption) {
			return this.setOptions(options != null ? ArrayOps.toArrayList(options) : null, includeNullOption);
		}
		public MultiOption<TOption> setOptionDisplayNameFunc(Func1<TOption, String> optionDisplayNameFunc) {
			this.optionDisplayNameFunc = optionDisplayNameFunc;
			return this;
		}
		public MultiOption<TOption> setAffectedProperty(IProperty<TOption> affectedProperty) {
			this.affectedProperty = affectedProperty;
			return this;
		}
		
		@Override
		public void addSelfToEditorGuiLayout(Activity hostActivity, EditorGuiLayout editorGuiLayout) {
			// The editor field starts from the property's current value and writes each change
			// back into it.
			editorGuiLayout.addNewMultiOptionField(optionList, this.includeNullOption, this.optionDisplayNameFunc, this.getLabel(false), this.affectedProperty.get())
				.getOnValueChangedEvent().addCallback(this.affectedProperty::set);
		}
		@Override protected String getLabelWithGuiFieldState() {
			Integer selectedOptionIndex = getSelectedOptionIndex();
			// For index 1 of three options this produces [1/3] Speed: "Fast", with a dash in place
			// of the index when the value is null.
			return "[" + (selectedOptionIndex == null ? "-" : selectedOptionIndex) + "/" + this.optionList.size() + "] " + this.label + ": \"" + getOptionDisplayName(this.affectedProperty.get()) + "\"";
		}
		
		@Nullable private Integer getSelectedOptionIndex() {
			if (this.affectedProperty.get() == null) {
				if (!this.includeNullOption) {
					// A null value is an error unless null was allowed through setOptions.
					throw new InvalidOperationException("!includeNullOption && affectedProperty.get() == null");
				} else { return null; }
			} else {
				return ListOps.firstIndexOf(this.affectedProperty.get(), this.optionList);
			}
		}
		private String getOptionDisplayName(@Nullable TOption option) {
			// Without a display-name function the option's own string form is used, with null
			// passed to tryToString as the fallback.
			return this.optionDisplayNameFunc != null
				? this.optionDisplayNameFunc.invoke(option)
				: ObjectOps.tryToString(option, (String) null);
		}
		@Override
		public int getListOrderRank() {
			return 2;
		}
	}// </editor-fold>
	// <editor-fold desc="public static class Toggle : ActivityOptionsMenuItemSpecs<Toggle>">
	public final static class Toggle extends ActivityOptionsMenuItemSpecs<Toggle> {
		private IProperty<Boolean> affectedProperty;
		
		public Toggle() {
			super();
			this.clickListener = new ClickListener() {
				@Override public boolean onClick(Activity hostActivity) {
					// Each click flips the boolean property through BoolOps.toggle.
					BoolOps.toggle(ActivityOptionsMenuItemSpecs.Toggle.this.affectedProperty);
					return true;
				}
			};
		}
		
		public IProperty<Boolean> getAffectedProperty() {
			return affectedProperty;
		}
		public Toggle setAffectedProperty(IProperty<Boolean> affectedProperty) {
			this.affectedProperty = affectedProperty;
			return this;
		}
		
		@Override
		public void addSelfToEditorGuiLayout(Activity hostActivity, EditorGuiLayout editorGuiLayout) {
			editorGuiLayout.addNewBoolField(this.getLabel(false), this.affectedProperty.get())
				.getOnValueChangedEvent().addCallback(this.affectedProperty::set);
		}
		@Override protected String getLabelWithGuiFieldState() {
			// Shows [x] when the property is true and [ ] when it is false, for example [x] Show
			// grid.
			return "[" + (this.affectedProperty.get() ? "x" : " ") + "] " + this.label;
		}
		@Override
		public int getListOrderRank() {
			return 2;
		}
	}// </editor-fold>
	
	/**
	 * Path segments joined by '/'; null places the item directly in the root menu.
	 */
	protected String subMenuPath;
	protected String label;
	protected ClickListener clickListener;
	protected boolean isEnabled = true;
	
	public final String getSubMenuPath() {
		return this.subMenuPath;
	}
	public final ClickListener getClickListener() {
		return this.clickListener;
	}
	public final boolean isEnabled() {
		return this.isEnabled;
	}
	/**
	 * The native menu passes true so the label shows the state. The editor layout passes false
	 * because its field already shows the state.
	 */
	public final String getLabel(boolean includeGuiFieldStateInLabelText) {
		return includeGuiFieldStateInLabelText ? getLabelWithGuiFieldState() : this.label;
	}
	
	public final TSelf setSubMenuPath(String... subMenuPathSegments) {
		this.subMenuPath = StringOps.appendEndToEndSeparatedBy('/', subMenuPathSegments);
		return self();
	}
	public final TSelf setLabel(String label) {
		this.label = label;
		return self();
	}
	
	/**
	 * The default, used by Action, is the plain label.
	 */
	protected String getLabelWithGuiFieldState() {
		return this.label;
	}
	
	public abstract void addSelfToEditorGuiLayout(Activity hostActivity, EditorGuiLayout editorGuiLayout);
	public abstract int getListOrderRank();
}
