/*
 * Sets the transformation's alpha each frame from the subclass's mapping of interpolated time.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Transformation;

import com.misarel.mx.java.time.TimeSpan;

public abstract class AlphaAnimation extends MxAnimation {
	public AlphaAnimation(TimeSpan duration){
		super(duration);
	}

	public AlphaAnimation() {
		super();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The base transformation is applied first, and the alpha is written afterward so it is
		// the value that takes effect.
		super.applyTransformation(interpolatedTime, t);
		t.setAlpha(evaluateAlphaFromInterpolatedTime(interpolatedTime));
	}

	protected abstract float evaluateAlphaFromInterpolatedTime(float interpolatedTime);
}
