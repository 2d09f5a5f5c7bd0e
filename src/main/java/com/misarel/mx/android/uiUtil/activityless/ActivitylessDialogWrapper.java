/*
 * Shows a View-rooted dialog by adding its root View to a given FrameLayout and later removing it,
 * animating both ways. Progress is tracked in a four-value state. show() adds the view; attaching
 * it starts the appearance animation, whose end moves BECOMING_VISIBLE to VISIBLE and fires
 * BecameVisible. cancel() and dismiss() terminate only once: they fire their event and play their
 * own exit animation, and when it ends the view is removed, BecameHidden fires and the wrapper
 * destroys itself. Focus callbacks drive the same path: granted shows, lost cancels a showing
 * dialog, denied destroys.
 */
package com.misarel.mx.android.uiUtil.activityless;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.AnimationListener_Compact;
import com.misarel.mx.android.uiUtil.dialogs.IDialog;
import com.misarel.mx.android.uiUtil.dialogs.IFocusableDialog;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.focusHandling.IFocusToken;
import com.misarel.mx.java.focusHandling.OwnableFocusableScopeObject;
import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

/**
 * Wraps a View rooted dialog such that it can be added to a given UI container.
 */
public class ActivitylessDialogWrapper extends OwnableFocusableScopeObject implements IFocusableDialog
{
    /**
     * BECOMING_VISIBLE becomes VISIBLE only in onAppearanceAnimEnded, and BECOMING_HIDDEN becomes
     * HIDDEN only in onDisappearanceAnimEnded.
     */
    enum VisibilityState { HIDDEN, BECOMING_HIDDEN, VISIBLE, BECOMING_VISIBLE };

    private final FrameLayout parentLayout;
    private final FrameLayout.LayoutParams layoutParams;
    private final View rootView;

    /**
     * Each private event is fired by this class, and the matching public field exposes the same
     * object to subscribers.
     */
    private final ActionEvent onBecameVisible;
    public final IActionEvent BecameVisible;
    private final ActionEvent onBecameHidden;
    public final IActionEvent BecameHidden;

    private final ActionEvent1<IDialog> onShown;
    private final ActionEvent onCanceled;
    private final ActionEvent onDismissed;
    private final Animation cancellationAnim, dismissalAnim;
    private VisibilityState visibilityState; // Tracks the transitional states while animations run.

    /**
     * Blocking starts on, so the root consumes every touch and none reach views behind it in the
     * parent; wasTerminated makes cancel and dismiss act only once and makes show throw
     * afterwards.
     */
    private boolean shouldBlockTouches = true, wasTerminated;
    private IFocusToken acquiredFocusToken;

    public ActivitylessDialogWrapper(IScopeHolder scope, FrameLayout parentLayout, View rootView) {
        this(scope, parentLayout, rootView, ScopeObject.ExplicitArg.NONE);
    }

    /** Creates a parentless wrapper. */
    public ActivitylessDialogWrapper(FrameLayout parentLayout, View rootView) {
        this(null, parentLayout, rootView, ScopeObject.ExplicitArg.NO_PARENT);
    }

    private ActivitylessDialogWrapper(@Nullable IScopeHolder scope, FrameLayout parentLayout,
        View rootView, ScopeObject.ExplicitArg... explicitArg)
    {
        if (scope != null) setParent(scope);

        // Debug verify
        if (parentLayout == null) throw new NullArgumentException("frameLayout");
        if (rootView     == null) throw new NullArgumentException("rootView");

        this.parentLayout = parentLayout;

        // The appearance animation is held only by the attach listener below, which starts it each
        // time the root is attached.
        final Animation appearanceAnim = instantiateAppearanceAnim();
        appearanceAnim.setAnimationListener(new AnimationListener_Compact() {
            @Override public void onAnimationEnd(Animation anim) { onAppearanceAnimEnded(); }
        });

        cancellationAnim = instantiateCancellationAnim();
        dismissalAnim = instantiateDismissalAnim();

        // Both exit animations end in the same handler, which acts only when the state is
        // BECOMING_HIDDEN.
        dismissalAnim.setAnimationListener(new AnimationListener_Compact() {
            @Override public void onAnimationEnd(Animation anim) { onDisappearanceAnimEnded(); }
        });
        cancellationAnim.setAnimationListener(new AnimationListener_Compact() {
            @Override public void onAnimationEnd(Animation animation) {
                onDisappearanceAnimEnded();
            }
        });

        // The declare methods can be overridden and run inside this constructor, before a
        // subclass's own fields are initialised, so overrides can't rely on those fields.
        layoutParams = new FrameLayout.LayoutParams(declareLayoutWidth(), declareLayoutHeight(), declareLayoutGravity());

        onBecameVisible = new ActionEvent().setParent(this).setDisplayName("BecameVisible");
        BecameVisible = onBecameVisible;
        onBecameHidden = new ActionEvent().setParent(this).setDisplayName("BecameHidden");
        BecameHidden = onBecameHidden;

        onShown = (ActionEvent1) ((ActionEvent1) new ActionEvent1()
            .setParent(this)).setDisplayName("onShown");
        onCanceled = new ActionEvent().setParent(this).setDisplayName("onCanceled");
        onDismissed = new ActionEvent().setParent(this).setDisplayName("onDismissed");

        this.rootView = rootView;
        visibilityState = VisibilityState.HIDDEN;

        // Consumes touches on the dialog's root while blocking is enabled.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so while blocking is on, touches on the root
                // don't pass to views beneath it.
                return shouldBlockTouches;
            }
        });

        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { rootView.startAnimation(appearanceAnim); }
            // A detach that follows removeView finds the state already HIDDEN, so the end of this
            // cancellation animation changes nothing.
            @Override public void onViewDetachedFromWindow(View v) { rootView.startAnimation(cancellationAnim); }
        });
    }

    public final View getRootView() {
        if (hasDisposalStarted())
            throw new InvalidOperationException("isDestroyed()");

        return rootView;
    }

    public final boolean isBeingShown() {
        switch (visibilityState) {
            case VISIBLE:
            case BECOMING_VISIBLE: return true;
            default:               return false;
        }
    }

    @Override
    public IActionEvent1<IDialog> getOnShownEvent() {
        return onShown;
    }

    @Override
    public IActionEvent getOnCanceledEvent() {
        return onCanceled;
    }

    @Override
    public IActionEvent getOnDismissedEvent() {
        return onDismissed;
    }

    public final void blockTouches(boolean block) {
        shouldBlockTouches = block;
    }

    @CallSuper
    @Override public void show() {
        if (wasTerminated)
            throw new InvalidOperationException("wasTerminated");

        if (visibilityState == VisibilityState.VISIBLE || visibilityState == VisibilityState.BECOMING_VISIBLE)
            return;

        // The state is set before addView because attaching starts the appearance animation, and
        // that animation's end handler only advances from BECOMING_VISIBLE.
        visibilityState = VisibilityState.BECOMING_VISIBLE;
        parentLayout.addView(rootView, layoutParams);
        // onShown fires as soon as the view is added, before the appearance animation ends;
        // BecameVisible fires when it ends.
        onShown.invoke(this);
    }

    /**
     * Cancelling shrinks the root to nothing over 166 ms and fires onCanceled; dismiss instead
     * grows it to 1.25 times its size over 83 ms and fires onDismissed.
     */
    @CallSuper
    @Override public void cancel() {
        terminateWithAnimation(cancellationAnim, onCanceled);
    }

    @CallSuper
    @Override public void dismiss() {
        terminateWithAnimation(dismissalAnim, onDismissed);
    }

    protected final View __getRootView() { return rootView; }

    protected int declareLayoutWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }
    protected int declareLayoutHeight() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }
    protected int declareLayoutGravity() {
        return Gravity.CENTER;
    }

    protected Animation instantiateAppearanceAnim() {
        // Scales from half to full size around a pivot at the centre of the parent
        // (RELATIVE_TO_PARENT 0.5, e.g. x 540 in a 1080-wide parent), which with the default
        // fill-parent, centred layout is also the root's centre.
        return new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                // Duration and fill-after are set in initialize, which runs before the animation
                // starts; fill-after keeps the last frame's scale and alpha applied once it ends.
                super.initialize(width, height, parentWidth, parentHeight);
                setDuration(166L); // Four frames at 24FPS.
                setFillAfter(true);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Opacity follows progress passed through linearToGamma, running from
                // linearToGamma(0) at the start to linearToGamma(1) at the end.
                t.setAlpha(ColorSpace.linearToGamma(interpolatedTime));
            }
        };
    }

    protected Animation instantiateCancellationAnim() {
        return new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
                setDuration(166); // Four frames at 24FPS.
                setFillAfter(true);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Fades with 1 - progress, so opacity goes from linearToGamma(1) to
                // linearToGamma(0) while the view shrinks to a point.
                t.setAlpha(ColorSpace.linearToGamma(1 - interpolatedTime));
            }
        };
    }

    protected Animation instantiateDismissalAnim() {
        return new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f) {
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
                setDuration(83); // Two frames at 24FPS.
                setFillAfter(true);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // Uses the same fade as cancellation, but over half the time while the view grows.
                t.setAlpha(ColorSpace.linearToGamma(1 - interpolatedTime));
            }
        };
    }

    /**
     * Being granted focus is what shows the dialog.
     */
    @Override
    protected void _onFocusGranted() {
        show();
    }

    /**
     * A denied focus request destroys the wrapper without it ever being shown.
     */
    @Override
    protected void _onFocusDenied() {
        destroySafe();
    }

    /**
     * Losing focus cancels only a dialog that is visible or appearing; a hidden one is left alone.
     */
    @Override
    protected void _onFocusLost() {
        if (visibilityState == VisibilityState.VISIBLE || visibilityState == VisibilityState.BECOMING_VISIBLE)
            cancel();
    }

    @Override
    @CallSuper
    protected void _onDisposalStarting() {
        hideWithAnimation(null);
    }

    private void handleAcquiredFocusTokenRelease() {
        if (acquiredFocusToken == null)
            return;

        final IFocusToken t = acquiredFocusToken;
        acquiredFocusToken = null;

        t.release();
    }

    /**
     * Does nothing after disposal starts or when the dialog is already hidden or hiding; with a
     * null animation, the state reaches HIDDEN and the view is removed before this returns.
     */
    private void hideWithAnimation(@Nullable Animation animation) {
        if (hasDisposalStarted())
            return;

        if (visibilityState == VisibilityState.HIDDEN || visibilityState == VisibilityState.BECOMING_HIDDEN)
            return;

        visibilityState = VisibilityState.BECOMING_HIDDEN;

        if (animation != null)
            rootView.startAnimation(animation);
        else
            onDisappearanceAnimEnded();
    }

    /**
     * Runs at most once, and the event fires before the exit begins. If the state is HIDDEN right
     * after hiding, as when the dialog was never shown, destroySafe runs here; otherwise it runs
     * in onDisappearanceAnimEnded, which checks wasTerminated. For example, cancel on a VISIBLE
     * dialog goes to BECOMING_HIDDEN, plays 166 ms of animation, then HIDDEN, removeView,
     * BecameHidden and destroySafe.
     */
    private void terminateWithAnimation(@Nullable Animation animation, @Nullable Action onTerminationStateChanged) {
        if (hasDisposalStarted())
            return;

        if (wasTerminated)
            return;

        wasTerminated = true;

        if (onTerminationStateChanged != null)
            onTerminationStateChanged.invoke();

        hideWithAnimation(animation);

        if (visibilityState == VisibilityState.HIDDEN)
            destroySafe();
    }

    private void onAppearanceAnimEnded() {
        if (hasDisposalStarted()) {
            Logger.w("onAppearanceAnimEnded() --> isDestroyed()");
            return;
        }
        // If a hide began during the appearance animation, the state is BECOMING_HIDDEN, and this
        // return keeps it from being set back to VISIBLE.
        if (visibilityState != VisibilityState.BECOMING_VISIBLE)
            return;

        visibilityState = VisibilityState.VISIBLE;
        onBecameVisible.invoke();
    }

    private void onDisappearanceAnimEnded() {
        if (hasDisposalStarted()) {
            Logger.w("onDisappearanceAnimEnded() --> isDestroyed()");
            return;
        }
        // Only a hide in progress is completed, so repeated or stray animation ends, such as the
        // one started on detach, do nothing.
        if (visibilityState != VisibilityState.BECOMING_HIDDEN)
            return;

        visibilityState = VisibilityState.HIDDEN;
        parentLayout.removeView(rootView);
        onBecameHidden.invoke();

        // The wrapper destroys itself here only when the hide came from cancel or dismiss.
        if (wasTerminated)
            destroySafe();
    }
}
