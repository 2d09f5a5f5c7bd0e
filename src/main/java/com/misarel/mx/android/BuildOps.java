package com.misarel.mx.android;

import android.os.Build;

import com.misarel.mx.java.exceptions.InvalidOperationException;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class BuildOps
{
	private BuildOps() {};
	
	/**********************************************************************************************
	 * Anticipated problems
	 **********************************************************************************************/
	
	/**
	 * Determines whether the device is a Xiaomi Pocophone.
	 * @return True if the device is a Xiaomi Pocophone; otherwise, false.
	 */
	public static boolean isXiaomiPocophone()
	{
		// This is a case-insensitive prefix match on Build.MODEL. toUpperCase uses the default
		// locale.
		return Build.MODEL
			.toUpperCase()
			.startsWith("POCOPHONE");
	}
	
	/**********************************************************************************************
	 * Contracts
	 **********************************************************************************************/
	
	/**
	 * Asserts that the Android API level is at least the specified value.
	 * @param minApiLevel Minimum API level expected for the build
	 */
	public static void _assertMinApiLevel(int minApiLevel)
	{
		// An equal API level passes; only a lower one throws.
		if(Build.VERSION.SDK_INT < minApiLevel)
		{
			throw new InvalidOperationException(
				"Assertion failed: Build.VERSION.SDK_INT >= " + minApiLevel
			);
		}
	}
}
