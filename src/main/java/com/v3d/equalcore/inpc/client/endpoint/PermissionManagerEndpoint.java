package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import com.v3d.equalcore.aidl.permission.IPermissionManager;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

/**
 * Client endpoint to the permission manager
 */
public class PermissionManagerEndpoint extends BoundServiceConnector {

	/**
	 * Service
	 */
	private IPermissionManager service;

	/**
	 * Constructor
	 * @param pContext Android App context
	 * @param pSessionFactory Inner session factory
     * @param pClientRegistry Inner client registry
     */
	public PermissionManagerEndpoint(Context pContext, SessionFactory pSessionFactory, ClientRegistry pClientRegistry) {
		super(pContext, pSessionFactory, pClientRegistry);		
	}

    /**
     * Informs of permission changed
     */
	public void onPermissionsChanged ()  {
		// This call has no default and no result. The Void callable returns null only to satisfy
		// Callable.
		callRemoteMethod("PERMISSION_MANAGER", "ON_PERMISSION_CHANGED", () -> {
            service.onPermissionsChanged();
            return null;
        });
	}

	@Override
	public void receiveBinder(IBinder pBinder) {
		// service stays null until this runs, so onPermissionsChanged depends on the binder having
		// been received first.
		this.service = IPermissionManager.Stub.asInterface(pBinder);
	}

	@Override
	public String getServiceAction() {
		return "PERMISSION_MANAGER";
	}

	@Override
	protected void onServiceDisconnected() {}

}
