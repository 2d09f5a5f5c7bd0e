/*
 * HandlerThread whose looper, available once start() has run, drives a KernelHandler.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.os.HandlerThread;

/**
 * Worker thread of a kernel; its looper runs the kernel's handler.
 */
public class KernelThread extends HandlerThread {

    public KernelThread(String name) {
        super(name);
    }
}
