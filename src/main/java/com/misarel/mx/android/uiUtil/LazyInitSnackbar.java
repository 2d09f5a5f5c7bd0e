/*
 * Defers creating a material Snackbar until show is first called, so it can be configured before
 * anything is built. Until then each setter writes into an InstantiationArgs record; once the
 * Snackbar exists the same setters forward to it. resolveInstance creates the Snackbar from the
 * stored parent, message and duration, replays the optional settings through the setters, and then
 * drops the record. Because of this, getContext reads the parent's context before the first show
 * and the Snackbar's context after it.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.SnackbarOps;
import com.misarel.mx.android.uiUtil.abstraction.ISnackbar;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class LazyInitSnackbar implements ISnackbar {

    private Snackbar instance;
    private InstantiationArgs pendingInstantiationArgs;

    /**
     * The parent is the only value checked for null up front; every other setting is optional
     * until show.
     */
    private LazyInitSnackbar(View parent) {
        if (parent == null)
            throw new NullArgumentException("parent");

        this.pendingInstantiationArgs = new InstantiationArgs();
        this.pendingInstantiationArgs.parent = parent;
    }

    public static ISnackbar make(View parent, CharSequence message, int duration) {
        return new LazyInitSnackbar(parent).setText(message).setDuration(duration);
    }

    public static ISnackbar make(View parent, @StringRes int messageResId, int duration) {
        // The string resource is resolved at once from the parent's context, so the stored message
        // is already text.
        return new LazyInitSnackbar(parent).setText(ContextOps.getStringResFrom(parent.getContext(), messageResId)).setDuration(duration);
    }

    @Override public Context getContext() {
        return this.isInstantiated() ? this.instance.getContext() : this.pendingInstantiationArgs.parent.getContext();
    }

    @Override public ISnackbar setText(CharSequence value) {
        if (this.isInstantiated())
            this.instance.setText(value);
        else
            this.pendingInstantiationArgs.message = value;
        return this;
    }

    @Override public ISnackbar setTextColor(@ColorInt int value) {
        if (this.isInstantiated())
            SnackbarOps.setTextColor(this.instance, value);
        else
            this.pendingInstantiationArgs.messageColor = value;
        return this;
    }

    @Override public ISnackbar setDuration(int value) {
        if (this.isInstantiated())
            this.instance.setDuration(value);
        else
            this.pendingInstantiationArgs.duration = value;
        return this;
    }

    @Override public ISnackbar setAction(CharSequence actionText, View.OnClickListener actionClickListener) {
        // Every setter follows the same pattern: write to the live Snackbar when it exists,
        // otherwise store the value for resolveInstance to replay.
        if (this.isInstantiated())
            this.instance.setAction(actionText, actionClickListener);
        else {
            // Created on first use; a later call before show overwrites both the text and the
            // listener.
            if (this.pendingInstantiationArgs.action == null)
                this.pendingInstantiationArgs.action = new ActionSpecs();
            this.pendingInstantiationArgs.action.text = actionText;
            this.pendingInstantiationArgs.action.listener = actionClickListener;
        }
        return this;
    }

    @Override public ISnackbar setActionTextColor(@ColorInt int value) {
        if (this.isInstantiated())
            SnackbarOps.setActionTextColor(this.instance, value);
        else
            this.pendingInstantiationArgs.actionTextColor = value;
        return this;
    }

    @Override public ISnackbar setBackgroundColor(@ColorInt int value) {
        if (this.isInstantiated())
            this.instance.getView().setBackgroundColor(value);
        else
            this.pendingInstantiationArgs.backgroundColor = value;
        return this;
    }

    /**
     * Later calls reuse the same Snackbar, with any changes made by setters after the first show.
     */
    @Override public void show() { this.resolveInstance().show(); }

    @Override public void dismiss() {
        // Before the first show there is nothing to dismiss, so the call does nothing and the
        // pending settings are kept.
        if (this.isInstantiated())
            this.instance.dismiss();
    }

    private boolean isInstantiated() { return (this.instance != null); }

    private Snackbar resolveInstance() {
        if (!this.isInstantiated()) {
            // instance is assigned before the replay, so the setter calls below take their
            // instantiated branch and apply to the new Snackbar. duration is unboxed here; both
            // make factories set it.
            this.instance = Snackbar.make(this.pendingInstantiationArgs.parent, this.pendingInstantiationArgs.message, this.pendingInstantiationArgs.duration);
            if (this.pendingInstantiationArgs.messageColor != null)
                this.setTextColor(this.pendingInstantiationArgs.messageColor);
            if (this.pendingInstantiationArgs.action != null)
                this.setAction(this.pendingInstantiationArgs.action.text, this.pendingInstantiationArgs.action.listener);
            if (this.pendingInstantiationArgs.actionTextColor != null)
                this.setActionTextColor(this.pendingInstantiationArgs.actionTextColor);
            if (this.pendingInstantiationArgs.backgroundColor != null)
                this.setBackgroundColor(this.pendingInstantiationArgs.backgroundColor);
            // Dropped only after the replay, which still reads it; from here on getContext uses
            // the Snackbar.
            this.pendingInstantiationArgs = null;
        }
        return this.instance;
    }

    private static final class InstantiationArgs {
        public View parent;
        public CharSequence message;
        public Integer duration;

        /**
         * These are nullable so that "never set" differs from any real color value, including 0;
         * only non-null fields are replayed.
         */
        @ColorInt @Nullable public Integer messageColor;
        @Nullable public ActionSpecs action;
        @ColorInt @Nullable public Integer actionTextColor;

        @ColorInt @Nullable public Integer backgroundColor;
    }

    private static final class ActionSpecs {
        public CharSequence text;
        public View.OnClickListener listener;
    }
}
