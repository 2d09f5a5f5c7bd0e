/*
 * Holds the three arguments of ViewPager's onPageScrolled as immutable fields.
 */
package com.misarel.mx.android.uiUtil;

/**
 * The arguments of a ViewPager scroll: the first visible page and how far it is scrolled off.
 */
public final class ViewPagerScrollArgs
{
    public final int Position;
    /**
     * A fraction in [0, 1) of how far the page at Position is scrolled off; PositionOffsetPixels
     * gives the same offset in pixels.
     */
    public final float PositionOffset;
    public final int PositionOffsetPixels;

    public ViewPagerScrollArgs(int position, float positionOffset, int positionOffsetPixels)
    {
        Position = position;
        PositionOffset = positionOffset;
        PositionOffsetPixels = positionOffsetPixels;
    }
}
