/*
 * Wraps the creation of a ViewGroup in LazyInit, either through a given function or by inflating a
 * layout resource from a context, and onInitialize just invokes that function.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.elements.primitive.Func;

/**
 * Helper class for declaring a {@link ViewGroup} as a lazy initialized field.
 */
public final class LazyInitViewGroup<T extends ViewGroup> extends LazyInit<T> {

    private final Func<T> delegatedGet;

    public LazyInitViewGroup(Func<T> delegatedGet) { this.delegatedGet = delegatedGet; }

    public LazyInitViewGroup(final Context context, @LayoutRes final int layoutId) {
        // Inflates without a parent, and only when the value is first requested.
        this(new Func<T>() { @Override public T invoke() {
            return ContextOps.inflateFrom(context, layoutId);
        }});
    }

    @Override protected T onInitialize() { return this.delegatedGet.invoke(); }
}
