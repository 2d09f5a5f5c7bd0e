/*
 * A View that composites registered CanvasFxDrawer instances and one-shot draw callbacks on one
 * canvas, ordered by depth. Drawers stay in drawOrder until their removal action runs or their
 * scope ends, and any drawer that invalidates itself makes the whole view invalidate. Each onDraw
 * copies drawOrder into finalDrawOrder, merges the buffered callbacks into that copy, and draws
 * every entry in order. It then runs any removals that were deferred during the frame.
 */
package com.misarel.mx.android.uiUtil.canvasFx;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misarel.mx.java.IWritableProperty;
import com.misarel.mx.java.LinkedListOps;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.miscUtil.OccurrenceCounter;

import java.util.ArrayList;
import java.util.LinkedList;

public final class CanvasFxView extends View {
	
	
	
	// logging
	private final Logger _Log;
	
	
	// bools
	private boolean isInvokingOnDraw;
	
	
	// objects
	private final LinkedList<CanvasDrawerEntry> drawOrder;
	/**
	 * One-shot callbacks queued by callbackAtDepth; they are drawn in the next frame only and then
	 * discarded.
	 */
	private final ArrayList<CallbackDrawerEntry> pendingDrawBuffer;
	private final LinkedList<DrawerEntry> finalDrawOrder;
	
	
	// events
	private final Action onDrawerInvalidatedResponse;
	/**
	 * Actions queued while isInvokingOnDraw is true; they run once after the frame finishes and
	 * are then cleared.
	 */
	private final LinkedList<Action> onAfterDraw;
	
	
	
	
	
	// TODO: Removal of CanvasFxDrawers only takes effect after invalidate()
	// TODO: Addition of CanvasFxDrawers only takes effect after invalidate()
	
	
	public CanvasFxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this._Log = Logger
			.newDefaultInstance()
			.setPolicy(LogPolicy.ALLOW_ALL)
			.setTagFromDisplayNameOf(CanvasFxView.class, "#" + OccurrenceCounter.SharedClassInstanceCounter.preIncrementCount(CanvasFxView.class));
		
		this.drawOrder = new LinkedList<>();
		this.pendingDrawBuffer = new ArrayList<>();
		this.finalDrawOrder = new LinkedList<>();
		
		// One shared instance, subscribed to every added drawer's Invalidated event.
		this.onDrawerInvalidatedResponse = new Action() {
			@Override
			public void invoke() {
				invalidate();
			}
		};
		this.onAfterDraw = new LinkedList<>();
		
	}
	
	
	
	
	
	/**
	 * Takes effect at the next onDraw; this method does not invalidate the view itself.
	 */
	public void callbackAtDepth(int depth, Action1<Canvas> callbackHandler) {
		
		this.pendingDrawBuffer
			.add(new CallbackDrawerEntry(depth, callbackHandler));
		
	}
	
	@Deprecated
	public void addAtDepth(CanvasFxDrawer instance, int depthValue, @Nullable IWritableProperty<Action> delegatedRemove) {
		
		final CanvasDrawerEntry entry = new CanvasDrawerEntry(depthValue, instance);
		
		boolean wasAdded = false;
		
		// Keeps drawOrder in descending depth: the entry goes before the first one with a smaller
		// depth and after any of equal depth. Example: depths [5, 2] plus 3 gives [5, 3, 2];
		// adding another 5 gives [5, 5, 3, 2]. Entries draw in list order, so higher depths are
		// painted first and lower ones end up on top.
		for (int i = 0; i < this.drawOrder.size(); i++) {
			if (this.drawOrder.get(i).DepthValue < entry.DepthValue) {
				LinkedListOps.insertBeforeIn(this.drawOrder, i, entry);
				wasAdded = true;
				break;
			}
		}
		
		if (!wasAdded) {
			this.drawOrder
				.addLast(entry);
		}
		
		instance.Invalidated
			.addCallback(this.onDrawerInvalidatedResponse);
		
		// The caller receives a removal action; if it runs mid-frame, it is queued in onAfterDraw
		// so drawOrder changes only after the frame.
		if (delegatedRemove != null) {
			delegatedRemove
				.set(new Action() {
					@Override
					public void invoke() {
						if (isInvokingOnDraw) {
							onAfterDraw
								.addLast(new Action() {
									@Override
									public void invoke() {
										drawOrder
											.remove(entry);
									}
								});
						} else {
							drawOrder
								.remove(entry);
						}
					}
				});
		}
		
	}
	public void addAtDepth(CanvasFxDrawer instance, int depthValue) {
		addAtDepth(instance, depthValue, null);
	}
	
	
	public void addScopedAtDepth(IScopeHolder scopeHolder, CanvasFxDrawer instance, int depthValue) {
		if (scopeHolder == null)
			throw new NullArgumentException("scopeHolder");
		if (scopeHolder.__isScopeDestroyed())
			throw new ArgumentStateException("scopeHolder.__isScopeDestroyed()");
		
		final CanvasDrawerEntry entry = new CanvasDrawerEntry(depthValue, instance);
		
		boolean wasAdded = false;
		
		for (int i = 0; i < this.drawOrder.size(); i++) {
			if (this.drawOrder.get(i).DepthValue < entry.DepthValue) {
				LinkedListOps.insertBeforeIn(this.drawOrder, i, entry);
				wasAdded = true;
				break;
			}
		}
		
		if (!wasAdded) {
			this.drawOrder
				.addLast(entry);
		}
		
		instance.Invalidated
			.addCallback(this.onDrawerInvalidatedResponse);
		
		// The entry leaves drawOrder when the scope's destroyed event fires, deferred past the
		// current frame in the same way as in addAtDepth.
		scopeHolder
			.getOnScopeDestroyedEvent()
			.addCallback(new Action() {
				@Override
				public void invoke() {
					if (isInvokingOnDraw) {
						onAfterDraw
							.addLast(new Action() {
								@Override
								public void invoke() {
									drawOrder
										.remove(entry);
								}
							});
					} else {
						drawOrder
							.remove(entry);
					}
				}
			});
		
	}
	
	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		this.isInvokingOnDraw = true;
		
		// Drawing from a copy keeps additions to drawOrder during this frame from altering the
		// list being iterated.
		for (int i = 0; i < this.drawOrder.size(); i++) {
			this.finalDrawOrder.addLast(this.drawOrder.get(i));
		}
		
		if (!this.pendingDrawBuffer.isEmpty()) {
			
			for (DrawerEntry toInsert : this.pendingDrawBuffer) {
				
				boolean wasAdded = false;
				
				// Uses the same descending-depth insertion as addAtDepth, but only into this
				// frame's copy.
				for (int i = 0; i < this.finalDrawOrder.size(); i++) {
					if (this.finalDrawOrder.get(i).DepthValue < toInsert.DepthValue) {
						LinkedListOps.insertBeforeIn(this.finalDrawOrder, i, toInsert);
						wasAdded = true;
						break;
					}
				}
				
				if (!wasAdded) {
					this.finalDrawOrder
						.addLast(toInsert);
				}
				
			}
			
			this.pendingDrawBuffer.clear();
			
			// Requests another frame after the buffered callbacks have been consumed.
			invalidate();
			
		}
		
		for (DrawerEntry entry : this.finalDrawOrder) {
			entry.onDraw(canvas);
		}
		
		this.finalDrawOrder
			.clear();
		
		{
			// Cleared before the deferred actions run, so the removals they trigger apply to
			// drawOrder directly.
			this.isInvokingOnDraw = false;
			
			for (Action action : this.onAfterDraw) {
				action.invoke();
			}
			
			this.onAfterDraw
				.clear();
		}
		
	}
	
	
	
	
	
	/**
	 * Base for draw-list items: a fixed depth plus a way to draw.
	 */
	abstract static class DrawerEntry {
		public final int DepthValue;
		public DrawerEntry(int depthValue) {
			this.DepthValue = depthValue;
		}
		public abstract void onDraw(Canvas canvas);
	}
	
	static final class CanvasDrawerEntry extends DrawerEntry {
		private final CanvasFxDrawer drawer;
		public CanvasDrawerEntry(int depthValue, CanvasFxDrawer drawer) {
			super(depthValue);
			this.drawer = drawer;
		}
		@Override
		public void onDraw(Canvas canvas) {
			this.drawer.handleDraw(canvas);
		}
	}
	
	static final class CallbackDrawerEntry extends DrawerEntry {
		private final Action1<Canvas> drawCallback;
		public CallbackDrawerEntry(int depthValue, Action1<Canvas> drawCallback) {
			super(depthValue);
			this.drawCallback = drawCallback;
		}
		@Override
		public void onDraw(Canvas canvas) {
			this.drawCallback.invoke(canvas);
		}
	}
	
	
	
	
	
}
