package com.v3d.equalcore.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Allows storing status between executions of the application
 *
 */
public class DisasterRecoveryStore
{
	private static DisasterRecoveryStore instance;
	private static final Object lock = new Object();
	private final SharedPreferences preferences;
	private static final String KEY_KERNEL_STATUS = "com.v3d.equalcore.KEY_KERNEL_STATUS";

	/**
	 * Status is kept in a private preferences file so it survives restarts of the application.
	 */
	private DisasterRecoveryStore(Context context)
	{
		preferences = context.getSharedPreferences("com.v3d.equalcore.DISASTER_RECOVERY", Context.MODE_PRIVATE);
	}

	/**
	 * The first context passed is kept, and later contexts are ignored.
	 */
	public static DisasterRecoveryStore getInstance(Context context)
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new DisasterRecoveryStore(context);
			}

			return instance;
		}
	}

	public void setKernelStatus(int kernelStatus)
	{
		// apply() writes asynchronously, so the value may not yet be on disk when this returns.
		preferences.edit().putInt(KEY_KERNEL_STATUS, kernelStatus).apply();
	}

	public int getKernelStatus()
	{
		// -1 means no status has been stored.
		return preferences.getInt(KEY_KERNEL_STATUS, -1);
	}

	/**
	 * Based on the stored kernel status and the parameter received,
	 * determines if the kernel can be started
	 *
	 * @param isProbingEnabled whether data reporting is enabled
	 *
	 * @return If the Kernel can be enabled
	 */
	public boolean allowsStartup(boolean isProbingEnabled)
	{
		int kernelStatus = getKernelStatus();
		// Only a stored status of 30 or 40 can allow startup, and then only if reporting is
		// enabled. A missing status (-1) always refuses.
		if(kernelStatus == 30 ||
				kernelStatus == 40)
		{
			return isProbingEnabled;
		}
		else
		{
			return false;
		}
	}
}
