/*
 * Carries no constant values, so callers map the system's integers to these names themselves.
 */
package com.misarel.mx.android.environmentUtil;

/**
 * The memory levels the system passes to onTrimMemory (ComponentCallbacks2.TRIM_MEMORY_*).
 */
public enum TrimMemoryHint
{
    RUNNING_MODERATE,
    RUNNING_LOW,
    RUNNING_CRITICAL,
    UI_HIDDEN,
    BACKGROUND,
    MODERATE,
    COMPLETE
}
