/*
 * A looping view animation that demonstrates a drag gesture by fading the view in, sliding it from
 * a start to an end offset, then fading it out. Two static keyframe tracks, alpha and translation,
 * share one timeline measured in track seconds. Its length is the longer track plus an end delay.
 * Callers set offsets, time scale and repeat count before the animation is initialised. initialize
 * turns the timeline into a wall-clock duration, and applyTransformation maps each frame's
 * progress back onto the tracks.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.timeHandling.ValueAnimationTrack;
import com.misarel.mx.java.vecMathUtil.Vector2fOps;
import com.misarel.mx.java.vecmath.Vector2f;

public final class DragGestureDemonstrationAnimation extends Animation {
	/**
	 * Divides the wall-clock duration, so at a time scale of 1 the animation plays 1.5 times
	 * faster than the track seconds.
	 */
	private static final float BASE_TIME_SCALE = 1.5f;

	private static final float ALPHA_FADE_DURATION = 0.25f;
	private static final float COMMON_ANIM_START_DELAY = 0.167f;
	private static final float COMMON_ANIM_END_DELAY = COMMON_ANIM_START_DELAY;
	private static final float TIME_BETWEEN_TRANSLATION_AND_ALPHA_CHANGE = 0.5f;
	private static final float TRANSLATION_DURATION = 0.667f;

	/**
	 * With relative keys, the alpha fades in over 0.167 to 0.417, holds full until 2.084 and fades
	 * out by 2.334, so the slide below happens entirely while fully visible.
	 */
	private static final ValueAnimationTrack alphaAnimTrack = ValueAnimationTrack.constructNew()
	                                                                             .setFirstKeyFrame(COMMON_ANIM_START_DELAY, 0)
	                                                                             .addRelativeKeyFrame(ALPHA_FADE_DURATION, 1)
	                                                                             .addRelativeKeyFrame(1.667f, 1)
	                                                                             .addRelativeKeyFrame(ALPHA_FADE_DURATION, 0)
	                                                                             .instantiate();

	/**
	 * The slide runs from 0.917 to 1.584, inside the alpha hold.
	 */
	private static final ValueAnimationTrack translationAnimTrack = ValueAnimationTrack.constructNew()
	                                                                                   .setFirstKeyFrame(0.917f, 0)
	                                                                                   .addRelativeKeyFrame(TRANSLATION_DURATION, 1)
	                                                                                   .instantiate();

	/**
	 * The end delay keeps the view at its final state briefly before a repeat restarts it.
	 */
	private static final float compositeDuration = Math.max(alphaAnimTrack.Duration, translationAnimTrack.Duration) + COMMON_ANIM_END_DELAY;
	private float timeScale = 1;

	private final Vector2f startTranslation = new Vector2f(0, 0);
	private final Vector2f endTranslation = new Vector2f(0, 0);
	/**
	 * Reused each frame so applyTransformation allocates nothing.
	 */
	private final Vector2f recycledObj_lerpedTranslation = new Vector2f(0, 0); // <<< [RECYCLED INSTANCE]

	/**
	 * Held here rather than in the base class until initialize applies it; defaults to endless
	 * looping.
	 */
	private int repeatCount = INFINITE;

	/**
	 * Runs a configuration callback on this instance and returns it, so setup can stay inside one
	 * builder chain.
	 */
	public DragGestureDemonstrationAnimation modify(final Action1<DragGestureDemonstrationAnimation> handler) {
		handler.invoke(this);

		return this;
	}

	public DragGestureDemonstrationAnimation setTimeScale(final float timeScale) {
		this.timeScale = timeScale;

		return this;
	}

	public DragGestureDemonstrationAnimation setStartTranslation(final float x, final float y) {
		this.startTranslation.set(x, y);

		return this;
	}

	public DragGestureDemonstrationAnimation setEndTranslation(final float x, final float y) {
		this.endTranslation.set(x, y);

		return this;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		// Filling before and after keeps the first and last frame's transform applied outside the
		// active time, and the alpha track is 0 at both ends, so the view stays hidden there.
		setFillEnabled(true);
		setFillBefore(true);
		setFillAfter(true);
		// For example, a composite of 2.5 track seconds at time scale 1 gives 2500 / 1.5, about
		// 1666 ms; a time scale of 2 halves that.
		setDuration((long)(compositeDuration * 1000 / (this.timeScale * BASE_TIME_SCALE)));

		super.setRepeatCount(this.repeatCount); // Applies the stored repeat count to the base animation.
	}

	/**
	 * Only records the value; the base class receives it at the next initialize, so a change made
	 * after initialisation has no effect until then.
	 */
	@Override
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// interpolatedTime is a 0..1 fraction of the whole run, so scaling by the composite length
		// gives track seconds regardless of the time scale, which only changes wall-clock speed.
		final float scaledInterpolatedTime = interpolatedTime * compositeDuration;

		//
		// Alpha static factors:
		//
		final float a = alphaAnimTrack.evaluate(scaledInterpolatedTime);

		//
		// Translation static factors:
		//
		final float tt = fp.halfSine01(translationAnimTrack.evaluate(scaledInterpolatedTime));
		Vector2fOps.lerpResultInto(this.recycledObj_lerpedTranslation,
		                           this.startTranslation,
		                           this.endTranslation,
		                           tt);

		// The track value is treated as linear and converted to gamma space before use as alpha.
		t.setAlpha(ColorSpace.linearToGamma(a));
		t.getMatrix().setTranslate(this.recycledObj_lerpedTranslation.x, this.recycledObj_lerpedTranslation.y);
	}
}
