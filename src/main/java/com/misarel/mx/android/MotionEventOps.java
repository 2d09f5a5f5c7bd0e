/*
 * Reads positions from MotionEvents into Vec2.Mutable values, either filling the caller's instance
 * or allocating a new one. Converts events between a view's own coordinates and its window's
 * coordinates by offsetting them by the view's location in the window. The hit tests compare an
 * event's raw position against a rectangle, such as the view's global visible rect.
 */
package com.misarel.mx.android;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.vecMathUtil.Vec2;

public final class MotionEventOps
{
	// region Private Constructor

	private MotionEventOps() { }

	// endregion

	public static int getActionPointerId(MotionEvent subject)
	{ return subject.getPointerId(subject.getActionIndex()); }

	public static void getPositionOf( MotionEvent _this, Vec2.Mutable output )
	{
		output.set( _this.getX(), _this.getY() );
	}

	public static Vec2.Mutable getPositionOf( MotionEvent _this )
	{
		return new Vec2.Mutable( _this.getX(), _this.getY() );
	}

	public static void getRawPositionOf( MotionEvent _this, Vec2.Mutable output )
	{
		output.set( _this.getRawX(), _this.getRawY() );
	}

	public static Vec2.Mutable getRawPositionOf( MotionEvent _this )
	{
		return new Vec2.Mutable( _this.getRawX(), _this.getRawY() );
	}

	public static MotionEvent obtainInWindowSpaceFrom( View subjectView, MotionEvent viewSpaceEvent )
	{
		final int[] topLeft = new int[2];
		subjectView.getLocationInWindow(topLeft);

		// obtain copies the event, so the input is left untouched. The caller owns the returned
		// copy.
		final MotionEvent windowSpaceEvent = MotionEvent.obtain(viewSpaceEvent);
		// Adds the view's top-left corner in the window. For a view at (100, 200), a touch at (5,
		// 5) becomes (105, 205).
		windowSpaceEvent.offsetLocation(topLeft[0], topLeft[1]);

		return windowSpaceEvent;
	}

	@PendingTests
	public static MotionEvent obtainInViewSpaceOf( View subjectView, MotionEvent windowSpaceEvent )
	{
		final int[] topLeft = new int[2];
		subjectView.getLocationInWindow(topLeft);

		final MotionEvent viewSpaceEvent = MotionEvent.obtain(windowSpaceEvent);
		// Subtracts the same offset, the inverse of obtainInWindowSpaceFrom: (105, 205) becomes
		// (5, 5) for a view at (100, 200).
		viewSpaceEvent.offsetLocation(-topLeft[0], -topLeft[1]);

		return viewSpaceEvent;
	}

	/**
	 * The int casts truncate the raw coordinates before Rect.contains, which includes the left and
	 * top edges but excludes the right and bottom.
	 */
	@PendingTests
	public static boolean isWithinBounds(Rect subjectBounds, MotionEvent motionEvent)
	{ return subjectBounds.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY()); }

	@PendingTests
	public static boolean isWithinVisibleBoundsOf(View subjectView, MotionEvent motionEvent)
	{
		final Rect visibleRect = new Rect();
		subjectView.getGlobalVisibleRect(visibleRect);

		return isWithinBounds(visibleRect, motionEvent);
	}
}
