/*
 * Wraps a view lookup in LazyInit so the lookup runs when the value is first requested, not when
 * the field is declared. The lookup is either a given function or one built from an activity or
 * parent view and a target id, and onInitialize just invokes it.
 */
package com.misarel.mx.android.uiUtil;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

import com.misarel.mx.android.ActivityOps;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.elements.primitive.Func;

/**
 * Helper class for declaring a {@link View} as a lazy initialized field.
 */
public final class LazyInitView<T extends View> extends LazyInit<T> {

    private final Func<T> delegatedGet;

    public LazyInitView(Func<T> delegatedGet) { this.delegatedGet = delegatedGet; }

    /**
     * The activity is only captured here; the id is searched when the value is first requested, so
     * the view needs to exist by then and not at construction.
     */
    public LazyInitView(final Activity activity, @IdRes final int targetViewId) {
        this(new Func<T>() { @Override public T invoke() {
            return ActivityOps.findViewFrom(activity, targetViewId);
        }});
    }

    public LazyInitView(final View parentView, @IdRes final int targetViewId) {
        this(new Func<T>() { @Override public T invoke() {
            return ViewOps.findViewFrom(parentView, targetViewId);
        }});
    }

    @Override protected T onInitialize() { return this.delegatedGet.invoke(); }
}
