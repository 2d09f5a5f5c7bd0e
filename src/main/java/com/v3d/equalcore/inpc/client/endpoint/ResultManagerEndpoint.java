/*
 * Exposes the result manager's settings and clearing operations to the client by wrapping each
 * IResultManager call in a Callable passed to callRemoteMethod with the label RESULT_MANAGER.
 * Queries pass a default of false or -1 as the last argument; clearing calls pass none. Every
 * lambda reads the service field, which stays null until receiveBinder supplies the proxy.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.aidl.result.IResultManager;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

public class ResultManagerEndpoint extends BoundServiceConnector {

	/**
	 * Service
	 */
	private IResultManager service;

	public ResultManagerEndpoint(Context pContext, SessionFactory pSessionFactory, ClientRegistry pClientRegistry) {
		super(pContext, pSessionFactory, pClientRegistry);
	}

	public boolean isEnabled(final int pKey, final int pData) {
		// The explicit Callable cast fixes the lambda's type so its result matches the boolean or
		// int default that follows.
		return callRemoteMethod("RESULT_MANAGER", "IS_ENABLED", (Callable<Boolean>) () -> service.isEnabled(pKey, pData), false);
	}

	public boolean isEventEnable(final int pEvent) {
		return callRemoteMethod("RESULT_MANAGER", "IS_EVENT_ENABLED", (Callable<Boolean>) () -> service.isEventEnable(pEvent), false);
	}

	public int getMinStoragePercentage() {
		return callRemoteMethod("RESULT_MANAGER", "GET_MIN_STORAGE_PERCENTAGE", (Callable<Integer>) () -> service.getMinStoragePercentage(), -1);
	}

	public int getMinStorageSize() {
		return callRemoteMethod("RESULT_MANAGER", "GET_MIN_STORAGE_SIZE", (Callable<Integer>) () -> service.getMinStorageSize(), -1);
	}

	public int getMaxStorageTime() {
		return callRemoteMethod("RESULT_MANAGER", "GET_MAX_STORAGE_TIME", (Callable<Integer>) () -> service.getMaxStorageTime(), -1);
	}

	public void clearResult(final EQCommonData result) {
		callRemoteMethod("RESULT_MANAGER", "CLEAR_RESULTS", (Callable<Void>) () -> {
            // Only the result's id is sent, so result must not be null; a null value fails inside
            // the lambda with a NullPointerException.
            service.clearResult(result.getId());
            return null;
        });
	}

	public void clearResults() {
		// All five clearing methods share the operation name CLEAR_RESULTS, so that name alone
		// does not tell which clearing call ran.
		callRemoteMethod("RESULT_MANAGER", "CLEAR_RESULTS", (Callable<Void>) () -> {
            service.clearResults();
            return null;
        });
	}

	public void setMaxStorageTime(int pNbHours) {
		// Unlike the other void calls, the three setters use the form with a default, passing -1,
		// and discard whatever comes back; the value itself is sent unchanged.
		callRemoteMethod("RESULT_MANAGER", "SET_MAX_STORAGE_TIME", (Callable<Object>) () -> {
            service.setMaxStorageTime(pNbHours);
            return null;
        }, -1);
	}

	public void setMinStoragePercentage(int pMinPercent) {
		callRemoteMethod("RESULT_MANAGER", "SET_MIN_STORAGE_PERCENTAGE", (Callable<Object>) () -> {
            service.setMinStoragePercentage(pMinPercent);
            return null;
        }, -1);
	}

	public void setMinStorageSize(int pNbMbytes) {
		callRemoteMethod("RESULT_MANAGER", "SET_MIN_STORAGE_SIZE", (Callable<Object>) () -> {
            service.setMinStorageSize(pNbMbytes);
            return null;
        }, -1);
	}

	public void setEnabled(final int pKey, final int[] pData) {
		callRemoteMethod("RESULT_MANAGER", "SET_ENABLED", (Callable<Void>) () -> {
            service.setEnabled(pKey, pData);
            return null;
        });
	}

	public void clearResultsByKey(final int pKey, final int pDataId) {
		callRemoteMethod("RESULT_MANAGER", "CLEAR_RESULTS", (Callable<Void>) () -> {
            service.clearResultsByKey(pKey, pDataId);
            return null;
        });
	}

	public void clearResultsOlderThan(final long pDelayInMs) {
		callRemoteMethod("RESULT_MANAGER", "CLEAR_RESULTS", (Callable<Void>) () -> {
            service.clearResultsOlderThan(pDelayInMs);
            return null;
        });
	}

	public void clearResultsSince(final int pKey, final int pDataId,  final long pTimestamp) {
		callRemoteMethod("RESULT_MANAGER", "CLEAR_RESULTS", (Callable<Void>) () -> {
            service.clearResultsSince(pKey, pDataId, pTimestamp);
            return null;
        });
	}

	@Override
	public void receiveBinder(IBinder pBinder)  {
		// The new proxy replaces any earlier one, and onServiceDisconnected leaves it in place.
		this.service = IResultManager.Stub.asInterface(pBinder);
	}

	@Override
	public String getServiceAction() {
		return "RESULT_MANAGER";
	}

	@Override
	protected void onServiceDisconnected() {}
	
}
