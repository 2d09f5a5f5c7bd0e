/*
 * Fade-in animation whose alpha is the interpolated time converted from linear to gamma space, so
 * it rises as the animation advances.
 */
package com.misarel.mx.android.uiUtil;

import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.time.TimeSpan;

public class FadeInAnimation extends AlphaAnimation {
	public FadeInAnimation(final TimeSpan duration) {
		super(duration);
	}

	public FadeInAnimation() {
		super();
	}

	@Override
	protected float evaluateAlphaFromInterpolatedTime(final float interpolatedTime) {
		return ColorSpace.linearToGamma(interpolatedTime);
	}
}
