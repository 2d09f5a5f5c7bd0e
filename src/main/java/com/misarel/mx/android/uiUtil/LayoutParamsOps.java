/*
 * Sets margins given in dp on layout params, converting each one through ContextOps.dpToPx.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.view.ViewGroup;
import com.misarel.mx.android.ContextOps;

public final class LayoutParamsOps
{
    private LayoutParamsOps() {}

    public static void setMarginsInDp(Context context, ViewGroup.MarginLayoutParams params, float left, float top, float right, float bottom)
    {
        // Rounds each converted value to the nearest whole pixel, e.g. 20.6 becomes 21 and 20.4
        // becomes 20.
        params.setMargins(
            Math.round(ContextOps.dpToPx(context, left)),
            Math.round(ContextOps.dpToPx(context, top)),
            Math.round(ContextOps.dpToPx(context, right)),
            Math.round(ContextOps.dpToPx(context, bottom)));
    }
}
