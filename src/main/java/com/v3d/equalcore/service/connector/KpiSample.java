/*
 * Implementers supply the bind action up front and receive the IBinder later; nothing is stored
 * here.
 */
package com.v3d.equalcore.service.connector;

import android.os.IBinder;

/**
 * What a bound connector tells its service: the action it binds with, and where the binder goes
 * once connected.
 */
public interface KpiSample {

    String getServiceAction();

    void receiveBinder(IBinder binder);
}
