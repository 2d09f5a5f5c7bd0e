/*
 * Defines an Animation that changes no view geometry but interpolates between two ARGB colors and
 * passes each frame's color to onApplyColor. The duration and fill settings are fixed in
 * initialize. The Builder gathers the colors, the duration and a handler, then instantiates an
 * anonymous subclass that forwards each color to that handler.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.ColorInt;

import com.misarel.mx.android.ColorIntOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.time.TimeSpan;

public abstract class ColorFlashAnimation extends Animation {

	@ColorInt
	private final int startColor;
	@ColorInt
	private final int endColor;
	private final TimeSpan duration;


	public ColorFlashAnimation(@ColorInt int startColor, @ColorInt int endColor, TimeSpan duration) {
		if (duration == null) throw new NullArgumentException("duration");
		this.startColor = startColor;
		this.endColor = endColor;
		this.duration = duration;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		setDuration(duration.toLong(TimeUnit.MILLISECONDS));
		setFillEnabled(true);
		setFillBefore(true);
		setFillAfter(true);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Interpolated time passes through ColorSpace.linearToGamma before the color lerp, so the
		// blend factor is not linear in time.
		onApplyColor(ColorIntOps.lerpBetween(startColor, endColor, ColorSpace.linearToGamma(interpolatedTime)));
	}

	protected abstract void onApplyColor(@ColorInt int animColorResult);

	/**
	 * Boxed Integer fields let instantiate tell an unset color from any real color value,
	 * including 0.
	 */
	public final static class Builder {
		@ColorInt
		private Integer startColor;
		@ColorInt
		private Integer endColor;
		private TimeSpan duration;
		private Action1<Integer> onApplyColorHandler;

		public Builder setStartColor(@ColorInt int arg) {
			startColor = arg;
			return this;
		}

		public Builder setEndColor(@ColorInt int arg) {
			endColor = arg;
			return this;
		}

		public Builder setDuration(TimeSpan arg) {
			duration = arg;
			return this;
		}

		public Builder setOnApplyColorHandler(Action1<Integer> arg) {
			onApplyColorHandler = arg;
			return this;
		}

		/**
		 * Every setting is required. The first one missing raises an InvalidOperationException
		 * that names it.
		 */
		public ColorFlashAnimation instantiate() {
			if (startColor == null) throw new InvalidOperationException("startColor == null");
			if (endColor == null) throw new InvalidOperationException("endColor == null");
			if (duration == null) throw new InvalidOperationException("duration == null");
			if (onApplyColorHandler == null) throw new InvalidOperationException("onApplyColorHandler == null");

			return new ColorFlashAnimation(startColor, endColor, duration) {
				// Copies the handler when the animation is created, so later builder changes do
				// not affect animations already instantiated.
				final Action1<Integer> handler = onApplyColorHandler;

				@Override
				protected void onApplyColor(int animColorResult) {
					handler.invoke(animColorResult);
				}
			};
		}
	}
}
