package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Acts as a FrameLayout that can stop its children from receiving touches while it stays visible.
 * Child input is enabled by default.
 */
public final class ChildViewInputBlockingLayout extends FrameLayout {

	private boolean isChildInputEnabled = true;


	public ChildViewInputBlockingLayout(@NonNull Context context) {
		super(context);
	}

	public ChildViewInputBlockingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildViewInputBlockingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressWarnings({"SameParameterValue", "unused"})
	public void setChildInputEnabled(boolean childInputEnabled) {
		isChildInputEnabled = childInputEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true intercepts the whole gesture, so touches go to this layout's own
		// onTouchEvent and never reach a child. When child input is enabled, the default
		// FrameLayout behavior applies.
		return isChildInputEnabled ? super.onInterceptTouchEvent(ev) : true;
	}
}
