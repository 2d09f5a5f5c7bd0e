/*
 * Base for fade animations. It keeps a duration given at construction, or about a sixth of a
 * second by default, and applies it in milliseconds with fill-after when the animation is
 * initialised, so the final alpha remains on the view after it ends.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.time.TimeSpan;

public abstract class FadeAnimationBase extends Animation {
	@SuppressWarnings({"unused", "WeakerAccess"})
	public static final TimeSpan DEFAULT_DURATION = TimeSpan.newSeconds(0.1666666716337204d);

	private final TimeSpan duration;

	/**
	 *
	 * @param duration The duration of the entire animation.
	 */
	public FadeAnimationBase(final TimeSpan duration) {
		super();

		// A null duration is rejected at once rather than failing later in initialize.
		if (duration == null) throw new NullArgumentException("duration");
		this.duration = duration;
	}

	public FadeAnimationBase() {
		this(DEFAULT_DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		setDuration(this.duration.toLong(TimeUnit.MILLISECONDS));
		setFillAfter(true);
	}
}
