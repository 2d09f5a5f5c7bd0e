package com.v3d.equalcore.service.connection;

/**
 * One remote or database call, opened by the monitoring registry or the retry policy and released
 * when the call ends.
 */
public interface CallSession {
}
