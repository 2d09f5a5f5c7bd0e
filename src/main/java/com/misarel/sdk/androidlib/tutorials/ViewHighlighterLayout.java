package com.misarel.sdk.androidlib.tutorials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.ColorIntOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;
import com.misarel.mx.java.vecMathUtil.ImmutableVector2f;

/**
 * This class is a <b>special</b> frame layout. It should wrap the activity content view. It manages the highlighting of specified views.
 */
public class ViewHighlighterLayout extends FrameLayout {

	/**
	 * Black at 67% alpha, used to dim everything except the highlighted views.
	 */
	private final Paint paint;
	private final StrictHashSet<View> highlightedViewSet;

	public ViewHighlighterLayout(@NonNull Context context) {
		super(context);
		this.paint = new Paint();
		this.paint.setColor(ColorIntOps.withAlpha01(Color.BLACK, 0.67f));
		this.highlightedViewSet = new StrictHashSet<>();
		// ViewGroups skip draw by default. Without this line, the overlay in draw() would never be
		// painted.
		setWillNotDraw(false);
	}

	public ViewHighlighterLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
		this.paint.setColor(ColorIntOps.withAlpha01(Color.BLACK, 0.67f));
		this.highlightedViewSet = new StrictHashSet<>();
		setWillNotDraw(false);
	}

	public ViewHighlighterLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.paint = new Paint();
		this.paint.setColor(ColorIntOps.withAlpha01(Color.BLACK, 0.67f));
		this.highlightedViewSet = new StrictHashSet<>();
		setWillNotDraw(false);
	}

	public void startViewHighlighting(View subject) {
		if (subject == null) {
			throw new NullArgumentException("subject");
		}

		// invalidate runs only when the set actually changes. Repeated start or stop calls are
		// no-ops.
		if (highlightedViewSet.add(subject)) {
			invalidate();
		}
	}

	public void stopViewHighlighting(View subject) {
		if (subject == null) {
			throw new NullArgumentException("subject");
		}

		if (highlightedViewSet.remove(subject)) {
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Children are drawn first, so the dim rectangle covers them. The highlighted views are
		// then redrawn on top of it.
		super.draw(canvas);

		if (!highlightedViewSet.isEmpty()) {
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		}

		final ImmutableVector2f self = ViewOps.getPositionOnScreenOf(this);
		for (View v : highlightedViewSet) {
			canvas.save();
			// The view's screen offset relative to this layout is applied on both axes. A view at
			// screen y 300 inside a layout at y 80 is shifted by 220.
			final ImmutableVector2f position = ViewOps.getPositionOnScreenOf(v);
			canvas.translate(position.getX() - self.getX(), position.getY() - self.getY());
			v.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * @return true if the specified {@param activityContentView}'s hierarchy contains a view of type
	 * {@link ViewHighlighterLayout}.
	 */
	public static boolean hasViewHighlighterLayout(View activityContentView) {
		// Searches the view itself and all of its descendants.
		return ViewOps.findViewOfTypeFrom(
				activityContentView, ViewHighlighterLayout.class,
				HierarchySearchMode.SELF_AND_CHILDREN_RECURSIVE) != null;
	}
}
