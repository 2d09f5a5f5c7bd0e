/*
 * Lists activity lifecycle stages; declaration order follows the usual callback sequence.
 */
package com.misarel.mx.android.environmentUtil;

/**
 * The lifecycle callbacks an activity passes through.
 */
public enum ActivityLifecycleStage
{
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
