/*
 * A Scroller whose startScroll durations are scaled by a fixed multiplier, making programmatic
 * scrolls slower or faster. Each constructor rejects a multiplier of zero or less; other Scroller
 * motions such as fling are not overridden here.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;

public final class ModifiedSpeedScroller extends Scroller {

    private final float durationMultiplier;

    public ModifiedSpeedScroller(Context context, float durationMultiplier) { super(context); this._assertValidDurationMultiplierArg(durationMultiplier); this.durationMultiplier = durationMultiplier; }

    public ModifiedSpeedScroller(Context context, float durationMultiplier, Interpolator interpolator) { super(context, interpolator); this._assertValidDurationMultiplierArg(durationMultiplier); this.durationMultiplier = durationMultiplier; }

    public ModifiedSpeedScroller(Context context, float durationMultiplier, Interpolator interpolator, boolean flywheel) { super(context, interpolator, flywheel); this._assertValidDurationMultiplierArg(durationMultiplier); this.durationMultiplier = durationMultiplier; }

    /**
     * The scaled duration is truncated by the int cast: 250 ms with a multiplier of 2 becomes 500
     * ms, and 100 ms with 0.333 becomes 33 ms.
     */
    @Override public void startScroll(int startX, int startY, int dx, int dy, int overridenDuration) { super.startScroll(startX, startY, dx, dy, (int)(overridenDuration * this.durationMultiplier)); }

    private static void _assertValidDurationMultiplierArg(float value) {
        // Zero would make the scaled duration 0, and a negative value would make it negative, so
        // both are refused.
        if (value <= 0f)
            throw new ArgumentOutOfBoundsException("durationMultiplier <= 0f");
    }
}
