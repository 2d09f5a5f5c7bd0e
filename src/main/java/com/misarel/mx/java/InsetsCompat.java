/*
 * A mutable holder of four integer edge insets, all starting at zero.
 */
package com.misarel.mx.java;

/**
 * Integer insets of the four edges.
 */
public final class InsetsCompat
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    @Override
    public String toString()
    {
        // For example, setting only left to 1 gives "InsetsCompat{left=1, top=0, right=0,
        // bottom=0}".
        return "InsetsCompat{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
