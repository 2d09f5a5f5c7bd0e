/*
 * Single callback: restart takes no arguments and returns nothing.
 */
package com.v3d.equalcore.internal;

/**
 * Told by the debug manager once the crash protection (safe mode) has been deactivated.
 */
public interface DebugListener {

    void restart();
}
