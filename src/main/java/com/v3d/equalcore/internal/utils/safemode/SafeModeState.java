/*
 * Safe-mode states, with ordinals following the declared order.
 */
package com.v3d.equalcore.internal.utils.safemode;

public enum SafeModeState {
    DISABLED, LIMITED_MODE, SAFE_MODE
}
