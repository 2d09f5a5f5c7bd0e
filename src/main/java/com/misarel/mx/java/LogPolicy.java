/*
 * Maps a policy to a yes-or-no decision for each log level.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.apm.LogLevel;

/**
 * Which levels a Logger lets through.
 */
public enum LogPolicy
{
    ALLOW_ALL,
    WARNINGS_AND_ERRORS_ONLY,
    ERRORS_ONLY,
    DISALLOW_ALL;

    public boolean allows(LogLevel level)
    {
        // The switch is on the policy, not on the level, so ALLOW_ALL lets even a null level
        // through and the other policies refuse it.
        switch (this)
        {
            case ALLOW_ALL: return true;
            case WARNINGS_AND_ERRORS_ONLY: return level == LogLevel.WARN || level == LogLevel.ERROR || level == LogLevel.FATAL;
            case ERRORS_ONLY: return level == LogLevel.ERROR || level == LogLevel.FATAL;
            // DISALLOW_ALL lands here and refuses every level.
            default: return false;
        }
    }
}
