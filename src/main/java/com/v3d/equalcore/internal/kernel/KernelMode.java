/*
 * The two kernel modes; KernelRegistry keeps at most one kernel per mode.
 */
package com.v3d.equalcore.internal.kernel;

public enum KernelMode {
    FULL, SAMPLING
}
