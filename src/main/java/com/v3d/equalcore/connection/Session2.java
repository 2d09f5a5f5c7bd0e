/*
 * A call session identified only by a text token. Two sessions are equal exactly when their tokens
 * match, and hashing uses the same token.
 */
package com.v3d.equalcore.connection;

import android.os.SystemClock;

import com.v3d.equalcore.service.connection.CallSession;

public class Session2 implements CallSession {
    private final String token;

    private Session2(String token, String caller, String name, long time) {
        this.token = token;
    }

    public static Session2 create(String caller, String name) {
        // The token joins caller, name, wall-clock milliseconds and a random double with slashes,
        // so two sessions created for the same caller and name still differ.
        return new Session2(caller + "/" + name + "/" + System.currentTimeMillis() + "/" + Math.random(), caller, name, SystemClock.elapsedRealtime());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Session2)) return false;
        String token2 = ((Session2) obj).token;
        return token2 != null && token != null && token.equals(token2);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
