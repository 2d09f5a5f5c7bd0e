/*
 * Supplies empty bodies for all three AnimationListener callbacks, so a subclass overrides only
 * the ones it needs.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing unless overridden.
 */
public abstract class AnimationListener_Compact implements Animation.AnimationListener
{
    @Override public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationEnd(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}
}
