/*
 * Declares only resolve, typed Object so each implementation chooses what it returns.
 */
package com.v3d.equalcore.inpc.server;

/**
 * Server-side proxy of one bind action; resolve gives the binder handed to the client.
 */
public interface ProxyImp {

    Object resolve();
}
