/*
 * Reads a view id from a styled attribute once, at construction, and resolves it against the root
 * view on each call to value().
 */
package com.misarel.mx.android.uiUtil;

import android.content.res.TypedArray;
import android.view.View;
import androidx.annotation.StyleableRes;
import com.misarel.mx.android.TypedArrayOps;

/**
 * A view named by a reference attribute of a styled layout. The id is read when the ref is made
 * (the TypedArray is recycled after initialization); the view is looked up on each value(), so
 * the ref can be made before the layout's children are inflated.
 */
public final class AttrViewRef<T extends View>
{
    private final View rootView;
    /**
     * Null when the attribute holds no resource id.
     */
    private final Integer viewId;

    public AttrViewRef(View rootView, TypedArray styledAttrs, @StyleableRes int index)
    {
        this.rootView = rootView;
        this.viewId = TypedArrayOps.tryGetResourceId(styledAttrs, index);
    }

    /** The view, or null when the attribute is unset or no such view is in the layout. */
    public T value()
    {
        // findViewById searches the root and its descendants on every call, so a view added later
        // is found and a removed one is not.
        return viewId != null ? rootView.findViewById(viewId) : null;
    }
}
