/*
 * Builds a FrameLayout whose only child comes from the subclass's instantiateWrappedView. The
 * child is created the first time the layout is attached to a window and is sized to fill the
 * parent. Until then, __getWrappedView returns null.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.exceptions.InvalidImplementationException;

public abstract class AbstractWrapperView<TView extends View> extends FrameLayout {

	private TView wrappedView;
	private boolean hasInitializedWrappedView;


	public AbstractWrapperView(@NonNull Context context) {
		super(context);
	}

	public AbstractWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public final TView __getWrappedView() {
		return wrappedView;
	}

	@Override
	@CallSuper
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the first attachment adds the child. Later re-attachments find the flag set and
		// keep the existing view.
		if (tryInitWrappedView()) addView(wrappedView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * The flag is set before the factory runs. A factory that throws or returns null is therefore
	 * never retried, and wrappedView stays null after a throw.
	 */
	private boolean tryInitWrappedView() {
		if (hasInitializedWrappedView) return false;
		hasInitializedWrappedView = true;

		wrappedView = instantiateWrappedView();
		if (wrappedView == null) throw new InvalidImplementationException("'instantiateWrappedView()' returned a null-reference.");

		return true;
	}

	/**
	 * Must return a new non-null view. A null return fails with InvalidImplementationException on
	 * the first attach.
	 */
	@NonNull
	protected abstract TView instantiateWrappedView();
}
