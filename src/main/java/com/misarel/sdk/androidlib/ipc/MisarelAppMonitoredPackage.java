package com.misarel.sdk.androidlib.ipc;

import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.ImmutableList;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;

/**
 * Each member's stringValue is a key in LOOKUP_BY_STRING_VALUE, so no two members may share a
 * package name. MONITORING_APP's string matches MisarelAppMonitorCommon.MONITOR_PACKAGE.
 */
public enum MisarelAppMonitoredPackage
implements IHasId {
	/* # Members */

	SCREEN_BUDDY(1, "com.misarel.android"),

	OEM_DEMO(2, "com.misarel.sdk.oemdemo"),

	AQN_SDK_DEMO(3, "com.misarel.sdk.oem.aqnsdkdemo"),

	NEWSCREEN(4, "pt.sapo.mobile.android.ext.newscreen"),

	MEO_APP(5, "com.misarel.sdk.meoapp"),

	ROLI(6, "com.telkomsel.roli"),

	// the main monitoring app itself
	MONITORING_APP(7, "com.misarel.androidAppMonitor");


	/* # Static */

	public static final ImmutableList<MisarelAppMonitoredPackage> VALUES =
			ImmutableList.fromCopyOf(values());

	/**
	 * Keyed on stringValue, so adding a member with a package name already used by another member
	 * would collide here.
	 */
	public static final IReadableTable<String, MisarelAppMonitoredPackage> LOOKUP_BY_STRING_VALUE =
			EnumOps.generateReadonlyLookupTableFor(MisarelAppMonitoredPackage.class,
			                                       pamp -> pamp.stringValue);


	/* # Properties */

	private final int id;
	public final String stringValue;


	/* # Initialization */

	MisarelAppMonitoredPackage(int id, String stringValue) {
		this.id = id;
		this.stringValue = stringValue;
	}


	/* # IHasId */

	@Override
	public int getId() {
		return id;
	}
}
