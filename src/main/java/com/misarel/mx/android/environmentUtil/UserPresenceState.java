/*
 * Three ordered presence levels, from screen off to fully unlocked.
 */
package com.misarel.mx.android.environmentUtil;

/**
 * Whether the user is at the device: screen off (ABSENT), screen on behind the lock screen, or
 * unlocked (PRESENT).
 */
public enum UserPresenceState
{
    ABSENT,
    BEHIND_KEYGUARD,
    PRESENT
}
