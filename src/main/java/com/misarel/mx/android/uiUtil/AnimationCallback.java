/*
 * Groups two callback interfaces whose invoke methods take the animation plus the arguments of
 * Animation.initialize and applyTransformation.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Callbacks into the steps of an animation.
 */
public final class AnimationCallback
{
    /**
     * Private constructor: only the nested interfaces are used.
     */
    private AnimationCallback() {}

    public interface Initialize<T extends Animation>
    {
        void invoke(T animation, int width, int height, int parentWidth, int parentHeight);
    }

    public interface ApplyTransformation<T extends Animation>
    {
        void invoke(T animation, float interpolatedTime, Transformation t);
    }
}
