/*
 * Signal only: onNewData carries no payload.
 */
package com.v3d.equalcore.external.manager.instantdata;

/**
 * Told when new instant data is available.
 */
public interface EQInstantDataListener {

    void onNewData();
}
