/*
 * Maps ViewPager's integer scroll states to enum values, and back, through a linear search.
 */
package com.misarel.mx.android.uiUtil;

import androidx.viewpager.widget.ViewPager;
import com.misarel.mx.java.exceptions.NotImplementedException;

/**
 * The scroll states of a ViewPager (SCROLL_STATE_*).
 */
public enum ViewPagerScrollState
{
    IDLE(ViewPager.SCROLL_STATE_IDLE),
    DRAGGING(ViewPager.SCROLL_STATE_DRAGGING),
    SETTLING(ViewPager.SCROLL_STATE_SETTLING);

    public final int Value;

    ViewPagerScrollState(int value)
    {
        Value = value;
    }

    public static ViewPagerScrollState fromValue(int value)
    {
        for (ViewPagerScrollState state : values())
            if (state.Value == value) return state;
        // An integer that is not one of the three states throws rather than returning null, e.g.
        // fromValue(7).
        throw new NotImplementedException(value);
    }
}
