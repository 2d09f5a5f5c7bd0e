/*
 * Lets another process tell this one that permissions changed: the IPermissionManager stub's only
 * method forwards the signal to the PermissionsApi fetched from EQKernelApi on each call. Nothing
 * is returned or reported back to the caller.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.PermissionsApi;
import com.v3d.equalcore.aidl.permission.IPermissionManager;

public class PermissionBinder extends BaseProxy {

    public PermissionBinder() {
        delegate = new IPermissionManager.Stub() {
            @Override
            public void onPermissionsChanged() throws RemoteException {
                getPermissionManager().onPermissionsChanged();
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private PermissionsApi getPermissionManager() {
        return (PermissionsApi) EQKernelApi.getManager("permission_manager");
    }
}
