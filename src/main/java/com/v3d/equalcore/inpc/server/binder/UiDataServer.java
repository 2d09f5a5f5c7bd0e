/*
 * Bridges the kernel's user-interface data manager to another process through a
 * UserDataService.Stub. Clear calls forward the caller's time value to DataClearingService and
 * return its result, while clearDataFromCubes calls flushData instead. Each register call wraps
 * the remote OnNewDataListener in a local DataListener that forwards onNewData across the binder.
 * The wrapper is kept in a field for its data category, and each field holds at most one wrapper
 * at a time. Unregister calls remove the stored wrapper for that category and null the field. The
 * data manager is looked up lazily and cached.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.v3d.equalcore.aidl.userdata.OnNewDataListener;
import com.v3d.equalcore.aidl.userdata.UserDataService;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.DataClearingService;
import com.v3d.equalcore.internal.cube.CubeTable.DataListener;

/**
 * Implementation of the IPC resolver for the {@link com.v3d.equalcore.aidl.userdata.UserDataService}
 */
public class UiDataServer extends BaseProxy
{

	public UiDataServer()
	{
		// Object that links both processes.
		delegate = new UserDataService.Stub()
		{

			@Override
			public boolean clearApplicationStatisticsData(long time)
			{
				// Application statistics clearing maps to clearAllData rather than to a
				// per-category clear. The time value is passed through unchanged.
				return getDataManager().clearAllData(time);
			}

			@Override
			public void registerApplicationStatisticsListener(final OnNewDataListener listener)
			{

				// Only the first registration for this category installs a wrapper, and it is kept
				// in the field named alertListener. Later calls do nothing until
				// unregisterApplicationStatisticsListener nulls the field, even if they pass a
				// different remote listener. Until then, the first remote listener keeps receiving
				// events.
				if (alertListener == null)
				{
					alertListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								// The call crosses into the remote process. A RemoteException is
								// caught and printed here, so the wrapper stays registered and
								// later events are still attempted.
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};

					// The wrapper is added to the data manager once. It is paired with
					// removeAlertListener in the matching unregister method.
					getDataManager().addAlertListener(alertListener);
				}
			}

			@Override
			public void registerBatteryListener(final OnNewDataListener listener)
			{

				// Same one-wrapper rule as the application statistics listener, using the
				// batteryListener field.
				if (batteryListener == null)
				{
					batteryListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};

					getDataManager().addBatteryListener(batteryListener);
				}
			}

			@Override
			public void registerCellularNetworkListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while cellularListener is set.
				if (cellularListener == null)
				{
					cellularListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};

					getDataManager().addCellularListener(cellularListener);
				}

			}

			@Override
			public void registerCoverageListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while coverageListener is set.
				if (coverageListener == null)
				{
					coverageListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};
					getDataManager().addCoverageListener(coverageListener);
				}
			}

			@Override
			public void registerDataPerformanceListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while dataPerformanceListener is set.
				if (dataPerformanceListener == null)
				{
					dataPerformanceListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};
					getDataManager().addDataPerformanceListener(dataPerformanceListener);
				}
			}

			@Override
			public void registerHandsFreeListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while handsFreeListener is set.
				if (handsFreeListener == null)
				{
					handsFreeListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};
					getDataManager().addHandsFreeListener(handsFreeListener);
				}

			}

			@Override
			public void registerVoiceListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while voiceListener is set.
				if (voiceListener == null)
				{
					voiceListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};

					getDataManager().addVoiceListener(voiceListener);
				}

			}

			@Override
			public void registerTechnologyListener(final OnNewDataListener listener)
			{

				// A second registration is ignored while technologyListener is set.
				if (technologyListener == null)
				{
					technologyListener = new DataListener()
					{

						@Override
						public void onNewData()
						{
							try
							{
								listener.onNewData();
							}
							catch (RemoteException e)
							{
								e.printStackTrace();
							}
						}
					};

					getDataManager().addTechnologyListener(technologyListener);
				}
			}

			@Override
			public boolean clearBatteryData(long time)
			{
				return getDataManager().clearBatteryData(time);
			}

			@Override
			public boolean clearCellularNetworkData(long time)
			{
				return getDataManager().clearCellularNetworkData(time);
			}

			@Override
			public boolean clearCoverageData(long time)
			{
				return getDataManager().clearCoverageData(time);
			}

			@Override
			public void clearDataFromCubes()
			{
				// Unlike the other clear methods, this takes no time bound and returns no result.
				getDataManager().flushData();
			}

			@Override
			public boolean clearDataPerformanceData(long time)
			{
				return getDataManager().clearDataPerformanceData(time);
			}

			@Override
			public boolean clearHandsFreeData(long time)
			{
				return getDataManager().clearHandsFreeData(time);
			}

			@Override
			public boolean clearTechnologyData(long time)
			{
				return getDataManager().clearTechnologyData(time);
			}

			@Override
			public boolean clearVoiceData(long time)
			{
				return getDataManager().clearVoiceData(time);
			}

			@Override
			public void unregisterApplicationStatisticsListener(OnNewDataListener listener)
			{
				// The listener argument is never consulted, so whatever wrapper is stored gets
				// removed. Nulling the field lets a later register call install a new wrapper.
				if (alertListener != null)
				{
					getDataManager().removeAlertListener(alertListener);
					alertListener = null;
				}
			}

			@Override
			public void unregisterBatteryListener(OnNewDataListener listener)
			{
				// Same pattern: the stored battery wrapper is removed regardless of the argument.
				if (batteryListener != null)
				{
					getDataManager().removeBatteryListener(batteryListener);
					batteryListener = null;
				}
			}

			@Override
			public void unregisterCellularNetworkListener(OnNewDataListener listener)
			{
				if (cellularListener != null)
				{
					getDataManager().removeCellularListener(cellularListener);
					cellularListener = null;
				}
			}

			@Override
			public void unregisterCoverageListener(OnNewDataListener listener)
			{
				if (coverageListener != null)
				{
					getDataManager().removeCoverageListener(coverageListener);
					coverageListener = null;
				}
			}

			@Override
			public void unregisterDataPerformanceListener(OnNewDataListener listener)
			{
				if (dataPerformanceListener != null)
				{
					getDataManager().removeDataPerformanceListener(dataPerformanceListener);
					dataPerformanceListener = null;
				}
			}

			@Override
			public void unregisterHandsFreeListener(OnNewDataListener listener)
			{
				if (handsFreeListener != null)
				{
					getDataManager().removeHandsFreeListener(handsFreeListener);
					handsFreeListener = null;
				}
			}

			@Override
			public void unregisterTechnologyListener(OnNewDataListener listener)
			{
				if (technologyListener != null)
				{
					getDataManager().removeTechnologyListener(technologyListener);
					technologyListener = null;
				}
			}

			@Override
			public void unregisterVoiceListener(OnNewDataListener listener)
			{
				// Same pattern for voice. Calling this when nothing is registered does nothing.
				if (voiceListener != null)
				{
					getDataManager().removeVoiceListener(voiceListener);
					voiceListener = null;
				}
			}

		};
	}

	/**
	 * Link with Kernel
	 */
	private DataClearingService dataManager;

	/**
	 * Listeners
	 */
	@Nullable
	private DataListener batteryListener, handsFreeListener, voiceListener, alertListener, coverageListener,
			dataPerformanceListener, cellularListener, technologyListener;

	/**
	 * @return reference to {@link #dataManager}
	 */
	private DataClearingService getDataManager()
	{

		// The lookup is cached after the first non-null result. If getManager returns null, the
		// lookup is retried on the next call. If the manager is not a DataClearingService, the
		// cast throws ClassCastException.
		if (dataManager == null)
		{
			dataManager = (DataClearingService) EQKernelApi.getManager("user_interface_data_manager");
		}

		return dataManager;
	}

	/**
	 * @see BaseProxy#createDelegate()
	 */
	@Override
	protected Object createDelegate()
	{
		// Returns the stub built in the constructor.
		return delegate;
	}

}
