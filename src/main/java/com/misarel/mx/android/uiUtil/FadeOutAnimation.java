/*
 * Mirror of the fade-in: one minus the interpolated time is converted from linear to gamma space,
 * so alpha falls as the animation advances.
 */
package com.misarel.mx.android.uiUtil;

import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.time.TimeSpan;

public class FadeOutAnimation extends AlphaAnimation {
	public FadeOutAnimation(final TimeSpan duration) {
		super(duration);
	}

	public FadeOutAnimation() {
		super();
	}

	@Override
	protected float evaluateAlphaFromInterpolatedTime(final float interpolatedTime) {
		return ColorSpace.linearToGamma(1 - interpolatedTime);
	}
}
