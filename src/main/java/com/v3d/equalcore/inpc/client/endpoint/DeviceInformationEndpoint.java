/*
 * Fetches device information from the bound device information service. receiveBinder stores the
 * remote proxy, and getDeviceInformation calls it through callRemoteMethod, so it may return null.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.device.EQDevice;
import com.v3d.equalcore.aidl.device.IDeviceInformationManager;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

/**
 * Client endpoint for device information queries.
 */
public class DeviceInformationEndpoint extends BoundServiceConnector {

    private IDeviceInformationManager deviceInformationService;

    public DeviceInformationEndpoint(Context context, SessionFactory factory, ClientRegistry clientRegistry) {
        super(context, factory, clientRegistry);
    }

    @Override
    public String getServiceAction() {
        return "DEVICE_INFORMATION_MANAGER";
    }

    @Nullable
    public EQDevice getDeviceInformation() {
        // null fills the default slot that other endpoints use for 0, false or -1L. A caller must
        // handle a null EQDevice.
        return callRemoteMethod("DEVICE_INFORMATION_MANAGER", "DEVICE_INFORMATION",
                new Callable<EQDevice>() {
                    @Override
                    public EQDevice call() throws Exception {
                        return deviceInformationService.getDeviceInformation();
                    }
                }, null);
    }

    /**
     * Left empty because this endpoint holds no pending listener that needs a failure report when
     * the connection drops.
     */
    @Override
    protected void onServiceDisconnected() {

    }

    @Override
    public void receiveBinder(IBinder binder) {
        // This proxy is the only route to the remote service.
        this.deviceInformationService = IDeviceInformationManager.Stub.asInterface(binder);
    }
}
