/*
 * Hands out Session2 objects by passing the manager and method names to Session2.create.
 */
package com.v3d.equalcore.connection;

import com.v3d.equalcore.service.connection.CallSession;

public class SessionFactory {
    public Session2 create(String manager, String method) {
        return Session2.create(manager, method);
    }

    public boolean isAlive(CallSession session) {
        return false;
    }

    public void release(CallSession session) {

    }
}
