/*
 * Exposes results storage settings and cleanup to other processes through an IResultManager stub
 * that forwards to the StorageApi fetched from EQKernelApi on every call. Enum arguments cross the
 * binder as ints and are turned back into EQServiceMode and EQService by indexing values(), so
 * client and server must agree on the order of the constants. Timestamps arrive as epoch
 * milliseconds and are wrapped in Date before they reach the manager.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.StorageApi;
import com.v3d.equalcore.aidl.result.IResultManager;

import java.util.Date;

public class ResultsBinder extends BaseProxy {

    public ResultsBinder() {
        delegate = new IResultManager.Stub() {

            @Override
            public void setEnabled(int serviceModeValue, int[] services) throws RemoteException {
                // Applies the same mode to each listed service one at a time. An empty array
                // changes nothing, and an index outside either enum throws
                // ArrayIndexOutOfBoundsException partway through, leaving earlier services already
                // updated. For example, mode 0 with services {1, 2} makes two calls, both with the
                // first mode constant, one with the second service constant and one with the
                // third.
                for (int service : services) {
                    getResultsManager().setEnabled(EQServiceMode.values()[serviceModeValue], EQService.values()[service]);
                }
            }

            @Override
            public void clearResults() throws RemoteException {
                getResultsManager().clearResults();
            }

            @Override
            public boolean isEnabled(int serviceModeValue, int serviceValue) throws RemoteException {
                return getResultsManager().isEnabled(EQServiceMode.values()[serviceModeValue], EQService.values()[serviceValue]);
            }

            @Override
            public void clearResultsByKey(int serviceMode, int service) throws RemoteException {
                getResultsManager().clearResults(EQServiceMode.values()[serviceMode], EQService.values()[service]);
            }

            @Override
            public int getMaxStorageTime() throws RemoteException {
                return getResultsManager().getMaxStorageTime();
            }

            @Override
            public int getMinStoragePercentage() throws RemoteException {
                return getResultsManager().getMinStoragePercentage();
            }

            @Override
            public int getMinStorageSize() throws RemoteException {
                return getResultsManager().getMinStorageSize();
            }

            @Override
            public boolean isEventEnable(int id) throws RemoteException {
                return getResultsManager().isEventEnable(id);
            }

            @Override
            public void clearResult(int id) throws RemoteException {
                // No-op.
            }

            @Override
            public void setMaxStorageTime(int maxTime) throws RemoteException {
                getResultsManager().setMaxStorageTime(maxTime);
            }

            @Override
            public void setMinStoragePercentage(int percent) throws RemoteException {
                getResultsManager().setMinStoragePercentage(percent);
            }

            @Override
            public void setMinStorageSize(int size) throws RemoteException {
                getResultsManager().setMinStorageSize(size);
            }

            @Override
            public void clearResultsOlderThan(long millis) throws RemoteException {
                // millis is read as epoch milliseconds; what counts as older is decided by the
                // manager's clearResults(Date) overload.
                getResultsManager().clearResults(new Date(millis));

            }

            @Override
            public void clearResultsSince(int mode, int type, long timestamp) throws RemoteException {
                // Uses the three-argument overload, which limits deletion to one mode and service
                // pair plus the given timestamp; the same ordinal decoding as in the other methods
                // applies.
                getResultsManager().clearResults(EQServiceMode.values()[mode], EQService.values()[type], new Date(timestamp));

            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private StorageApi getResultsManager() {
        return (StorageApi) EQKernelApi.getManager("results_manager");
    }
}
