/*
 * Implementers expose their view through __getView, and the default findViewOfType searches that
 * view's tree through ViewOps.
 */
package com.misarel.mx.android;

import android.view.View;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;

/**
 * View helpers for a type that holds a view.
 */
public interface ViewHolderExtensions {
    View __getView();

    default <T> T findViewOfType(Class<T> viewType, HierarchySearchMode searchMode) {
        return ViewOps.findViewOfTypeFrom(__getView(), viewType, searchMode);
    }
}
