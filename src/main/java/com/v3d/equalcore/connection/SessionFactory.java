package com.v3d.equalcore.connection;

public class SessionFactory {
    /**
     * Each call yields a new Session2 with its own token.
     */
    public Session2 create(String pkgName, String clazz) {
        return Session2.create(pkgName, clazz);
    }

    public boolean isAlive(Session2 session) {
        return false;
    }

    public void release(Session2 session) {

    }
}
