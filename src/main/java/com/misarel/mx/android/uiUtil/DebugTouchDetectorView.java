/*
 * A frame layout that can write a debug log line for each touch event it sees, in both the
 * intercept pass and its own touch handling. Two styled attributes control it: one turns logging
 * on and one sets a label that tags the lines. Both overrides call the base class first and return
 * its result unchanged, so touch behaviour is the same whether logging is on or off.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.StringOps;
import com.misarel.sdk.oem.byu.R;

public final class DebugTouchDetectorView extends StyledLayoutBase.FrameLayoutImpl {
	private String label;
	private boolean isLoggingEnabled;

	public DebugTouchDetectorView(Context context) {
		super(context);
	}

	public DebugTouchDetectorView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DebugTouchDetectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onStyleableAttrInit(StyledLayoutBase.StyleableInitializer styleableInitializer) {
		super.onStyleableAttrInit(styleableInitializer);

		styleableInitializer.initStyleable(R.styleable.DebugTouchDetectorView, initializer -> {
			// Logging stays off unless the attribute is explicitly true; the label attribute has
			// no default and may leave the field null.
			this.isLoggingEnabled = initializer.getBoolean(R.styleable.DebugTouchDetectorView_isDebugTouchDetectorLoggingEnabled, false);
			this.label = initializer.getString(R.styleable.DebugTouchDetectorView_debugTouchDetectorLabel);
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The base decision is taken before logging, so the logged Result is exactly the value
		// returned and logging cannot change interception.
		final boolean result = super.onInterceptTouchEvent(ev);

		if (this.isLoggingEnabled) {
			Logger.DIRECT.d(DebugTouchDetectorView.class,
			                StringOps.formatCSharpStyle("onInterceptTouchEvent(...) --> Label: \"{0}\" --- Event action: {1} --- Result: {2}",
			                                            this.label,
			                                            MotionEvent.actionToString(ev.getAction()),
			                                            result));
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same pattern as the intercept override: the result logged is the base result that is
		// returned, with the action rendered by MotionEvent.actionToString.
		final boolean result = super.onTouchEvent(ev);

		if (this.isLoggingEnabled) {
			Logger.DIRECT.d(DebugTouchDetectorView.class,
			                StringOps.formatCSharpStyle("onTouchEvent(...) --> Label: \"{0}\" --- Event action: {1} --- Result: {2}",
			                                            this.label,
			                                            MotionEvent.actionToString(ev.getAction()),
			                                            result));
		}

		return result;
	}
}
