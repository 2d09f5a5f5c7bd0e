/*
 * Pairs each visibility with the View constant that setVisibility expects, exposed as ConstValue.
 */
package com.misarel.mx.android.uiUtil;

import android.view.View;

/**
 * A view's visibility, with its View constant.
 */
public enum ViewVisibility
{
    VISIBLE(View.VISIBLE),
    INVISIBLE(View.INVISIBLE),
    GONE(View.GONE);

    public final int ConstValue;

    ViewVisibility(int constValue)
    {
        ConstValue = constValue;
    }
}
