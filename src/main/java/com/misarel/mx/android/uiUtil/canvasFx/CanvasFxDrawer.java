/*
 * A drawing unit that a CanvasFxView calls each frame. invalidate raises a redraw request through
 * the Invalidated event, which the view answers by invalidating itself. Repeated invalidations
 * collapse into one event until the next draw clears the pending flag, and onlyDrawIfInvalidated
 * makes the drawer skip frames it did not request.
 */
package com.misarel.mx.android.uiUtil.canvasFx;

import android.graphics.Canvas;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.CallbackAssignmentListener;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;

public abstract class CanvasFxDrawer<TSelf extends CanvasFxDrawer> {
	
	
	// bools
	private boolean onlyDrawIfInvalidated;
	private boolean isRedrawPending;
	
	
	// events
	private final ActionEvent onInvalidated;
	
	final IActionEvent Invalidated;
	
	
	
	
	
	public CanvasFxDrawer() {
		this.onInvalidated = new ActionEvent()
			.setInstanceNamespace(CanvasFxDrawer.class)
			.setDisplayName("Invalidated")
			.disableLogger()
			.setCallbackAssignmentListener(new CallbackAssignmentListener<Action>() {
				@Override
				protected void onAfterAddedSingle(Action arg) {
					// A listener added while a redraw is already pending is invoked at once, so a
					// view subscribing late still receives the request.
					if (isRedrawPending)
						arg.invoke();
				}
			})
		;
		
		{
			this.Invalidated = this.onInvalidated;
		}
	}
	
	
	public static CanvasFxDrawer newFromDrawHandler(Action1<Canvas> arg) {
		if (arg == null)
			throw new NullArgumentException("arg");
		
		return new CanvasFxDrawer() {
			@Override
			protected void onDraw(Canvas canvas) {
				arg.invoke(canvas);
			}
		};
	}
	
	
	
	
	
	@SuppressWarnings("unchecked")
	public TSelf onlyDrawIfInvalidated() {
		this.onlyDrawIfInvalidated = true;
		return (TSelf)this;
	}
	
	
	
	public void invalidate() {
		
		if (this.isRedrawPending)
			return;
		
		this.isRedrawPending = true;
		
		this.onInvalidated
			.invoke();
		
	}
	
	
	void handleDraw(Canvas canvas) {
		if (this.onlyDrawIfInvalidated) {
			if (!this.isRedrawPending)
				return;
		}
		
		// Cleared before onDraw, so an invalidate() made during drawing fires the event again.
		this.isRedrawPending = false;
		
		onDraw(canvas);
	}
	
	
	
	
	
	
	protected abstract void onDraw(Canvas canvas);
	
	
	
	
	
}
