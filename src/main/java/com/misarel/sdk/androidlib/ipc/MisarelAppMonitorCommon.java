package com.misarel.sdk.androidlib.ipc;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.elements.primitive.Action1;

public final class MisarelAppMonitorCommon {
	private MisarelAppMonitorCommon() { /* Static */ }


	/* # Properties */

	/** A string representation of a package name for the SDK's app monitoring service. */
	public static final String MONITOR_PACKAGE = "com.misarel.androidAppMonitor";
	public static final String EVENT_BROADCAST_ACTION = "com.misarel.androidCommon.APP_MONITOR_EVENT_BROADCAST_ACTION";


	/* # IPC protocol */

	public static final String PING_REQUEST_BROADCAST_ACTION = "com.misarel.androidCommon.APP_MONITOR_PING_REQUEST_BROADCAST_ACTION";
	public static final String MEM_USAGE_REQUEST_BROADCAST_ACTION = "com.misarel.androidCommon.MEM_USAGE_REQUEST_BROADCAST_ACTION";
	public static final String GENERIC_REQUEST_BROADCAST_ACTION = "com.misarel.androidCommon.GENERIC_REQUEST_BROADCAST_ACTION";

	public static final String GENERIC_RESPONSE_BROADCAST_ACTION = "com.misarel.androidCommon.GENERIC_RESPONSE_BROADCAST_ACTION";


	/* # Other */

	public static Iterable<String> getMonitoredPackageStrings() {
		// Yields the package string of every MisarelAppMonitoredPackage member in declaration order,
		// including the monitoring app's own package.
		return IterableOps.queryFrom(MisarelAppMonitoredPackage.values()).select(pamp -> pamp.stringValue);
	}

	/**
	 * Calls the handler once per monitored package string, in the same order as
	 * getMonitoredPackageStrings().
	 */
	public static void forEachMonitoredPackageString(Action1<String> handler) {
		for (String str : getMonitoredPackageStrings())
			handler.invoke(str);
	}
}
