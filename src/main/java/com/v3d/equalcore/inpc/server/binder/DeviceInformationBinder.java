/*
 * Serves device information to other processes through a single-method IDeviceInformationManager
 * stub that forwards to the DeviceApi registered in EQKernelApi. The returned EQDevice is passed
 * back as it is, so it must be transferable over binder.
 */
package com.v3d.equalcore.inpc.server.binder;

import com.v3d.equalcore.external.manager.device.EQDevice;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.DeviceApi;
import com.v3d.equalcore.aidl.device.IDeviceInformationManager;

public class DeviceInformationBinder extends BaseProxy {

    public DeviceInformationBinder() {
        delegate = new IDeviceInformationManager.Stub() {
            @Override
            public EQDevice getDeviceInformation() {
                return getDeviceInformationManager().getDeviceInformation();
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private DeviceApi getDeviceInformationManager() {
        return (DeviceApi) EQKernelApi.getManager("device_information_manager");
    }

}
