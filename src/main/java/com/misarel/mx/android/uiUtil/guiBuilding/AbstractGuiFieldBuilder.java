/*
 * Template for building a labelled input field from an inflated layout. Subclasses supply the
 * label and field view IDs and how to read, write and listen to the field view, and build wires
 * these into a new IGuiField on each call. Each built field owns its own root view, its own change
 * event and a write flag. The write flag keeps programmatic writes from being reported through the
 * change event.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.misarel.mx.java.Property;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.InvalidCyclicInvocationException;
import com.misarel.mx.java.interfaces.IActionEvent1;

public abstract class AbstractGuiFieldBuilder<TValue, TFieldView extends View>
		extends AbstractGuiElementBuilder
		implements IGuiFieldBuilder<TValue> {
	
	@IdRes private final int labelViewId;
	@IdRes private final int fieldViewId;
	
	public AbstractGuiFieldBuilder(Context hostContext, int layoutId) {
		super(hostContext, layoutId);
		// These are called from the constructor, so subclass overrides run before the subclass's
		// own fields are initialized and should return constants.
		this.labelViewId = declareLabelViewId();
		this.fieldViewId = declareFieldViewId();
	}
	
	@NonNull
	@Override
	public final IGuiField<TValue> build(@NonNull String labelText, @NonNull TValue initialValue) {
		return new IGuiField<TValue>() {
			final ViewGroup newRootView = inflateNewRootView();
			final TFieldView fieldView = newRootView.findViewById(fieldViewId);
			final ActionEvent1<TValue> onFieldValueChangedEvent = new ActionEvent1<>();
			// True only while setValue is writing into the view, so view callbacks fired by that
			// write are not reported as user changes.
			final Property<Boolean> isWritingFieldValue = Property.newNonNullable(Boolean.FALSE);
			
			{
				((TextView) newRootView.findViewById(labelViewId)).setText(labelText);
				onInitFieldView(fieldView);
				assignOnFieldValueChangedByUserCallback(fieldView, newValue -> {
					if (!isWritingFieldValue.get()) {
						onFieldValueChangedEvent.invoke(newValue);
					}
				});
				// Runs after the field initializers above, so the user callback is already
				// attached but suppressed by the write flag, and the initial value raises no
				// event.
				setValue(initialValue);
			}
			
			@Override
			public View getRootView() {
				return this.newRootView;
			}
			
			@Override
			public IActionEvent1<TValue> getOnValueChangedEvent() {
				return this.onFieldValueChangedEvent;
			}
			
			@NonNull
			@Override
			public TValue getValue() {
				return getFieldValue(this.fieldView);
			}
			
			@Override
			public void setValue(@NonNull TValue newValue) {
				// Calling setValue again while a write is in progress, for example from inside
				// setFieldValue, throws instead of recursing.
				if (this.isWritingFieldValue.get()) { throw new InvalidCyclicInvocationException(); }
				try {
					this.isWritingFieldValue.set(Boolean.TRUE);
					setFieldValue(this.fieldView, newValue);
				} finally {
					this.isWritingFieldValue.set(Boolean.FALSE);
				}
			}
		};
	}
	
	@IdRes protected abstract int declareLabelViewId();
	@IdRes protected abstract int declareFieldViewId();
	protected void onInitFieldView(TFieldView fieldView) {}
	protected abstract TValue getFieldValue(TFieldView fieldView);
	protected abstract void setFieldValue(TFieldView fieldView, TValue newValue);
	protected abstract void assignOnFieldValueChangedByUserCallback(TFieldView fieldView, Action1<TValue> onFieldValueChangedByUserCallback);
	
}
