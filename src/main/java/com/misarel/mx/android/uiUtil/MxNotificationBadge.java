/*
 * A badge frame layout that shows or hides itself with setActive and bobs vertically while active.
 * The owner drives the motion by calling onAnimationUpdate with elapsed time, which advances a
 * clock and sets translationY from it, scaled by the bounce height in pixels.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misarel.mx.android.DimensValue;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.fp;

public final class MxNotificationBadge extends StyledLayoutBase.FrameLayoutImpl {

    private static final boolean IS_ACTIVE_BY_DEFAULT = true;
    private static final float NOTIF_BADGE_ANIM_BOUNCE_RATE = 1f;
    private static final DimensValue NOTIF_BADGE_ANIM_BOUNCE_HEIGHT = DimensValue.dp(6f);

    /**
     * Filled in onPreInit from the dp constant; onAnimationUpdate multiplies by it, so it has to
     * be set before updates run.
     */
    private Float notifBadgeAnimBounceHeight;
    private Boolean isActive;
    private float notifBadgeBounceAnimTime;


    public MxNotificationBadge(Context context) { super(context); }

    public MxNotificationBadge(Context context, @Nullable AttributeSet attributeSet) { super(context, attributeSet); }

    public MxNotificationBadge(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) { super(context, attributeSet, defStyleAttr); }

    @Deprecated public MxNotificationBadge setActive(boolean value) {
        // Returns early when the requested state matches the stored one, so visibility and the
        // animation clock change only on an actual switch.
        if (ObjectOps.genericEquals(this.isActive, value))
            return this;
        this.isActive = value;
        this.setVisibility(value ? View.VISIBLE : View.GONE);
        // Activating restarts the bounce from the start of its cycle.
        if (value)
            this.notifBadgeBounceAnimTime = 0f;
        return this;
    }

    @Deprecated public void onAnimationUpdate(float dt) {
        if (ObjectOps.genericEquals(this.isActive, true)) {
            // Updates while inactive are ignored, so the clock stops and translationY keeps its
            // last value.
            this.notifBadgeBounceAnimTime += dt * NOTIF_BADGE_ANIM_BOUNCE_RATE;
            this.setTranslationY((1f - fp.pow2(Math.abs(2f * fp.frac01(this.notifBadgeBounceAnimTime) - 1f))) * this.notifBadgeAnimBounceHeight);
        }
    }

    @Override protected void onPreInit(Context context) {
        super.onPreInit(context);
        // Converts the dp height to pixels with this context before setActive, so the default
        // state is applied once the height is known.
        this.notifBadgeAnimBounceHeight = NOTIF_BADGE_ANIM_BOUNCE_HEIGHT.toPx(context);
        this.setActive(IS_ACTIVE_BY_DEFAULT);
    }
}
