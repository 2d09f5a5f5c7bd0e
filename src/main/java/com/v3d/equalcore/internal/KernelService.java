/*
 * Android service that starts the kernel once configuration is ready. onConfigurationReady wraps
 * the config in a BroadcastSender, and attachServer asks DisasterRecoveryStore whether startup is
 * allowed given the report-data setting; if not, the service stops itself. When startup is allowed
 * and the kernel state is 0, startCoreServices initializes the kernel context and registers this
 * service as its lifecycle callback. The kernel itself is started later, from onInitialized.
 * Binding is refused, and the remaining callbacks only log or defer to SafeService.
 */
package com.v3d.equalcore.internal;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;

public class KernelService extends SafeService implements EQCoreLifecycleCallbacks
{

	private static final String TAG = "V3D-EQ-SERVICE";

	@Override
	public void onConfigurationReady(@NonNull DefaultConfig config)
	{
		EQLog.i(TAG, "onCreate()");

		attachServer(new BroadcastSender(config));
	}

	@VisibleForTesting
	protected void attachServer(@NonNull BroadcastSender serverApi)
	{
		// A false result means startup was refused, and stopSelf ends the service.
		if(!startKernelIfEnabled(DisasterRecoveryStore.getInstance(getApplicationContext()),
				new ConfigSettings(getApplicationContext(), null, serverApi)))
		{
			// Kernel start is not allowed: stop the service
			stopSelf();
		}
	}

	boolean startKernelIfEnabled(DisasterRecoveryStore disasterStore, ConfigSettings settingsApi)
	{
		// The registry is initialized before the startup check, so it runs whether or not the
		// kernel is allowed to start.
		KernelRegistry.init(getApplicationContext());

		// Check for kernel status
		if (disasterStore.allowsStartup(settingsApi.isReportDataEnabled()))
		{
			// Core services are started only when the state is 0. For any other state nothing is
			// started, but true is still returned, so the service keeps running.
			if(EQKernelApi.getKernelState() == 0)
			{
				startCoreServices();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	void startCoreServices()
	{
		EQKernelApi.initContext(getApplicationContext());
		// The context must be set before initWithCallbacks. Registering this object is what later
		// routes onInitialized back here.
		EQKernelApi.initWithCallbacks(this);
	}

	void initializeKernel()
	{
		EQKernelApi.start();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		// Any attempt to bind this service fails with this exception.
		throw new UnsupportedOperationException("No binder available on this service");
	}

	@Override
	public void onDestroy()
	{
		EQLog.i(TAG, "onDestroy()");
		super.onDestroy();
	}


	@Override
	public void onInitialized() {
		EQLog.v(TAG, "onInitialized()");
		// Calling EQKernelApi.start happens only after the kernel reports it is initialized.
		initializeKernel();
	}

	@Override
	public void onLowMemory()
	{
		EQLog.i(TAG, "onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onReleased()
	{
		EQLog.v(TAG, "onReleased()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		EQLog.i(TAG, "onStartCommand()");

		// On API 26 and above the service is not recreated after being killed. Older versions use
		// SafeService's return value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Do not restart the service once it has been killed
			return START_NOT_STICKY;
		}
		else
		{
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public void onStarted()
	{
		EQLog.v(TAG, "onStarted()");
	}

	@Override
	public void onStartedSafeMode() {
		EQLog.v(TAG, "onStartedSafeMode()");
	}

	@Override
	public void onStopped(int reason) {
		EQLog.v(TAG, "onStopped(reason = "+reason+")");
	}

	@Override
	public void onTrimMemory(int level)
	{
		EQLog.i(TAG, "onTrimMemory("+level+")");
		super.onTrimMemory(level);
	}

}
