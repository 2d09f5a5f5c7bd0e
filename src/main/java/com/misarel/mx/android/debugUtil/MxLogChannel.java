/*
 * Holds the single shared channel BACKGROUND_PROCESSES; the class cannot be instantiated.
 */
package com.misarel.mx.android.debugUtil;

import com.misarel.mx.java.LogChannel;

/**
 * The library's log channels.
 */
public final class MxLogChannel
{
    private MxLogChannel() {}

    public static final LogChannel BACKGROUND_PROCESSES = new LogChannel("BACKGROUND_PROCESSES");
}
