/*
 * Exposes through AssociatedConstant the Animation constant that Android animation constructors
 * take as the type of a value.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;

/**
 * What an animation value is relative to, with the Animation constant.
 */
public enum AnimationSpace
{
    ABSOLUTE(Animation.ABSOLUTE),
    RELATIVE_TO_SELF(Animation.RELATIVE_TO_SELF),
    RELATIVE_TO_PARENT(Animation.RELATIVE_TO_PARENT);

    public final int AssociatedConstant;

    AnimationSpace(int associatedConstant)
    {
        AssociatedConstant = associatedConstant;
    }
}
