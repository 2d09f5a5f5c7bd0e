/*
 * Tracks endpoint calls under one lock. begin registers a session with its manager.method name,
 * fail raises that name's failure count, and end drops the session. Counts outlive sessions, so
 * they add up across calls.
 */
package com.v3d.equalcore.connection;

import androidx.annotation.NonNull;

import com.v3d.equalcore.service.connection.CallSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Monitors the calls made through the endpoints: the calls in progress, and the failures counted
 * per manager and method.
 */
public class ClientRegistry {

    @NonNull
    private final Set<CallSession> running = new HashSet<>();

    @NonNull
    private final HashMap<String, Integer> failures = new HashMap<>();

    @NonNull
    private final HashMap<CallSession, String> names = new HashMap<>();

    public synchronized CallSession begin(String manager, String method) {
        CallSession session = Session2.create(manager, method);
        running.add(session);
        names.put(session, manager + "." + method);
        return session;
    }

    public synchronized void fail(CallSession session) {
        String name = names.get(session);
        // A session not begun here, or already ended, has no name, so its failure is not counted.
        if (name != null) {
            Integer count = failures.get(name);
            // Example: the first failure under "a.b" stores 1, and the second stores 2.
            failures.put(name, count == null ? 1 : count + 1);
        }
    }

    public synchronized void end(CallSession session) {
        running.remove(session);
        names.remove(session);
    }
}
