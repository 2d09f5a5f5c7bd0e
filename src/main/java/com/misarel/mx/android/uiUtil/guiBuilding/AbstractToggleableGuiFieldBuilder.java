/*
 * Template for building a labelled field paired with a CompoundButton toggle, where an unchecked
 * toggle means the value is null. Subclasses supply the three view IDs and how to read and write
 * the field view. Both build overloads go through __build, which inflates a new root view per
 * call. Unlike the non-toggleable builder, no change event is exposed.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.exceptions.NullArgumentException;

public abstract class AbstractToggleableGuiFieldBuilder<TValue, TFieldView extends View>
		extends AbstractGuiElementBuilder
		implements IToggleableGuiFieldBuilder<TValue> {
	
	@IdRes private final int labelViewId;
	@IdRes private final int toggleViewId;
	@IdRes private final int fieldViewId;
	
	public AbstractToggleableGuiFieldBuilder(Context hostContext, int layoutId) {
		super(hostContext, layoutId);
		this.labelViewId = declareLabelViewId();
		this.toggleViewId = declareToggleViewId();
		this.fieldViewId = declareFieldViewId();
	}
	
	/**
	 * A null toggle state leaves the toggle as setValue set it: checked for a non-null initial
	 * value, unchecked for null.
	 */
	@NonNull
	@Override
	public final IToggleableGuiField<TValue> build(@NonNull String labelText, @Nullable TValue initialValue) {
		//noinspection ConstantConditions
		return __build(labelText, null, initialValue);
	}
	
	@NonNull
	@Override
	public IToggleableGuiField<TValue> build(@NonNull String labelText, boolean isToggledOn, @NonNull TValue initialValue) {
		// The explicit toggle state is applied after the value. With isToggledOn false and value
		// 5, the field holds 5 but the toggle stays unchecked, so getValue returns null.
		if (initialValue == null) { throw new NullArgumentException("initialValue"); }
		return __build(labelText, isToggledOn, initialValue);
	}
	
	private IToggleableGuiField<TValue> __build(String labelText, Boolean isToggledOn, TValue initialValue) {
		return new IToggleableGuiField<TValue>() {
			final ViewGroup newRootView = inflateNewRootView();
			final CompoundButton toggleView = newRootView.findViewById(toggleViewId);
			final TFieldView fieldView = newRootView.findViewById(fieldViewId);
			
			{
				((TextView) newRootView.findViewById(labelViewId)).setText(labelText);
				onInitFieldView(fieldView);
				setValue(initialValue);
				if (isToggledOn != null) { this.toggleView.setChecked(isToggledOn); }
			}
			
			@Override
			public View getRootView() {
				return this.newRootView;
			}
			
			@Nullable
			@Override
			public TValue getValue() {
				// While the toggle is unchecked the field view's content is ignored.
				return this.toggleView.isChecked() ? getFieldValue(this.fieldView) : null;
			}
			
			@Override
			public void setValue(@Nullable TValue newValue) {
				if (newValue != null) {
					this.toggleView.setChecked(true);
					setFieldValue(this.fieldView, newValue);
				} else {
					// A null value only unchecks the toggle and leaves the field view's previous
					// content, which getValue returns again once the toggle is checked.
					this.toggleView.setChecked(false);
				}
			}
		};
	}
	
	@IdRes protected abstract int declareLabelViewId();
	@IdRes protected abstract int declareToggleViewId();
	@IdRes protected abstract int declareFieldViewId();
	protected void onInitFieldView(TFieldView fieldView) {}
	protected abstract TValue getFieldValue(TFieldView fieldView);
	protected abstract void setFieldValue(TFieldView fieldView, TValue newValue);
	
}
