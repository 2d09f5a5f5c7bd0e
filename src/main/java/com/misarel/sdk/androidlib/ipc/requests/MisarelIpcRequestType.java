package com.misarel.sdk.androidlib.ipc.requests;

import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.interfaces.IReadableTable;

/**
 * Enumerates request types, represents what class needs to be instantiated to
 * decode the extra info contained in an IPC Intent.
 *
 */
public enum MisarelIpcRequestType {

	APP_STATE_INFO,

	;

	/**
	 * Keyed by identifier, not name, so the lookup holds even for constants given an explicit
	 * identifier.
	 */
	private static final IReadableTable<String, MisarelIpcRequestType> lookupByIdentifier =
			EnumOps.generateReadonlyLookupTableFor(MisarelIpcRequestType.class, (rq) -> rq.identifier);

	private final String identifier;
	MisarelIpcRequestType(String identifier) { this.identifier = identifier; }
	/**
	 * The identifier defaults to the constant's name, so renaming a constant changes the string
	 * that fromIdentifier accepts.
	 */
	MisarelIpcRequestType() { this.identifier = name(); }

	public static MisarelIpcRequestType fromIdentifier(String identifier) {
		return lookupByIdentifier.get(identifier);
	}

	public String getIdentifier() {
		return this.identifier;
	}
}
