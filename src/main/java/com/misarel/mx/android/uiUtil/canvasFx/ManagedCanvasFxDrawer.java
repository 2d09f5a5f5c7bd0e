/*
 * A scope-bound base class for custom drawing. It wraps an internal CanvasFxDrawer that forwards
 * onDraw to the subclass, adds it to the given CanvasFxView at a depth (0 by default), and removes
 * it from the view when this object is destroyed.
 */
package com.misarel.mx.android.uiUtil.canvasFx;

import android.graphics.Canvas;

import com.misarel.mx.java.Property;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

public abstract class ManagedCanvasFxDrawer extends ScopeObject {
	
	
	// constants
	private static final int DEFAULT_DEPTH = 0;
	
	
	// objects
	private final CanvasFxDrawer internalDrawer;
	
	
	
	
	
	public ManagedCanvasFxDrawer(IScopeHolder parent, CanvasFxView drawView) {
		this(parent, drawView, DEFAULT_DEPTH);
	}
	
	public ManagedCanvasFxDrawer(IScopeHolder parent, final CanvasFxView drawView, int depth) {
		super(parent);
		
		this.internalDrawer = new CanvasFxDrawer() {
			@Override
			protected void onDraw(Canvas canvas) { ManagedCanvasFxDrawer.this.onDraw(canvas); }
		};
		
		// addAtDepth writes its removal action into this property during the call below, so the
		// destroy callback finds it already set.
		final Property removeDrawerFromView = Property.newNullable();
		
		{
			drawView.addAtDepth(this.internalDrawer, depth, removeDrawerFromView);
		}
		
		{
			getOnDestroyedEvent()
				.addCallback(new Action() {
					@Override
					public void invoke() {
						((Action)removeDrawerFromView.get())
							.invoke();
					}
				});
		}
		
	}
	
	
	
	
	
	public final void invalidate() {
		this.internalDrawer.invalidate();
	}
	
	
	
	
	
	protected abstract void onDraw(Canvas canvas);
	
	
	
	
	
}
