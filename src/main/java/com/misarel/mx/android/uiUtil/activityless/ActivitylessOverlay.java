/*
 * Inflates a layout into a root View and shows it as its own window through the application
 * context's WindowManager, using a single LayoutParams object. setAttachedToWindow adds or removes
 * the view and records the result in a flag. Callers edit the params from getRootViewLayoutParams,
 * then call updateLayout to reapply them while the view is attached. Destruction detaches the view
 * and drops all references, after which the accessors throw.
 */
package com.misarel.mx.android.uiUtil.activityless;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

/**
 * Manages a View shown as an overlay window through the application's WindowManager.
 */
public class ActivitylessOverlay extends ScopeObject
{
	private WindowManager applicationWindowManager;
	private boolean isAttachedToWindow;
	private View rootView;
	private WindowManager.LayoutParams rootViewLayoutParams;
	
	public ActivitylessOverlay(Context context, @LayoutRes int presentationLayoutRid) {
		this(context, presentationLayoutRid, null, ExplicitArg.NO_PARENT);
	}
	
	public ActivitylessOverlay(Context context, @LayoutRes int presentationLayoutRid, IScopeHolder parent) {
		// Casting null to ExplicitArg passes a one-element array holding null rather than a null
		// array.
		this(context, presentationLayoutRid, parent, (ExplicitArg) null);
	}
	
	private ActivitylessOverlay(Context context, @LayoutRes int presentationLayoutRid,
		@Nullable IScopeHolder parent, ExplicitArg... explicitArg)
	{
		super(parent, explicitArg);

		// The WindowManager comes from the application context, while inflation uses the given
		// context.
		applicationWindowManager = ContextOps.getWindowManagerFrom(context.getApplicationContext());
		rootView = ContextOps.inflateFrom(context, presentationLayoutRid);
		rootViewLayoutParams = new WindowManager.LayoutParams();
	}
	
	public View getRootView() {
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");
		
		return rootView;
	}

	public WindowManager.LayoutParams getRootViewLayoutParams() {
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");

		return rootViewLayoutParams;
	}
	
	public boolean isAttachedToWindow() { return isAttachedToWindow; }
	/**
	 * Attaching is refused once disposal starts, but detaching is always allowed so onDestroyEnded
	 * can use it; a repeated call in either direction logs a warning and returns.
	 */
	public void setAttachedToWindow(boolean newState) {
		if (newState) {
			if (hasDisposalStarted())
				throw new InvalidOperationException("hasDisposalStarted()");

			if (isAttachedToWindow) {
				Logger.w("setAttachedToWindow(true) --> Already attached to window.");
				return;
			}

			applicationWindowManager.addView(rootView, rootViewLayoutParams);
			isAttachedToWindow = true;
		}
		else {
			if (!isAttachedToWindow) {
				Logger.w("setAttachedToWindow(false) --> Already detached from window.");
				return;
			}

			isAttachedToWindow = false;
			applicationWindowManager.removeView(rootView);
		}
	}

	public void updateLayout() {
		if (hasDisposalStarted())
			throw new InvalidOperationException("hasDisposalStarted()");

		if (!isAttachedToWindow) {
			Logger.w("reapplyLayoutParams() --> Not attached to window.");
			return;
		}

		applicationWindowManager.updateViewLayout(rootView, rootViewLayoutParams);
	}

	public void setVisible(boolean isTrue) {
		if (hasDisposalStarted())
			throw new InvalidOperationException("isDestroyed()");

		// INVISIBLE hides the view but keeps its window and layout in place, unlike detaching it.
		rootView.setVisibility(isTrue ? View.VISIBLE : View.INVISIBLE);
	}

	@Override protected void onDestroyEnded() {
		// If the view is already detached, this call only logs a warning.
		setAttachedToWindow(false); // Detach in case the view is still attached.

		applicationWindowManager = null;
		rootView = null;
		rootViewLayoutParams = null;
	}
}
