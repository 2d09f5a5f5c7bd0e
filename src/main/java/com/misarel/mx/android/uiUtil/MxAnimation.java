/*
 * A base Animation that applies a fixed duration, one sixth of a second unless another is given,
 * and keeps its final transformation once it ends.
 */
package com.misarel.mx.android.uiUtil;

import android.view.animation.Animation;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.time.TimeSpan;

public abstract class MxAnimation extends Animation {

    public static final TimeSpan DEFAULT_DURATION = TimeSpan.newSeconds(1f / 6f);

    private final TimeSpan duration;

    public MxAnimation(TimeSpan duration) {
        if (duration == null)
            throw new NullArgumentException("duration");
        this.duration = duration;
    }

    public MxAnimation() { this(DEFAULT_DURATION); }

    @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Set during initialize, so this duration overrides any setDuration call made on the
        // animation earlier; setFillAfter keeps the end state applied after the animation
        // finishes.
        this.setDuration(this.duration.toLong(TimeUnit.MILLISECONDS));
        this.setFillAfter(true);
    }
}
