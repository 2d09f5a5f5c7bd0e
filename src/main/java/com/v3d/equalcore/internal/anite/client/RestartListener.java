/*
 * Called by AniteServer after its accept loop ends, so the server can be started again.
 */
package com.v3d.equalcore.internal.anite.client;

interface RestartListener {
    void restart();
}
