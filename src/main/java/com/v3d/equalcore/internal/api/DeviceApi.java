/*
 * Exposes one call that returns device information, declared never null.
 */
package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.device.EQDevice;

public interface DeviceApi extends Api {
    @NonNull
    EQDevice getDeviceInformation();
}
