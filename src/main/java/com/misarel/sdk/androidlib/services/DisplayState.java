/*
 * Lists display power states, each with a numeric id, an active flag and a readable name. getFrom
 * maps a raw id back to a constant.
 */
package com.misarel.sdk.androidlib.services;

@SuppressWarnings("unused")
public enum DisplayState {
	DISPLAY_STATE_UNKNOWN(0, false, "UNKNOWN"),
	DISPLAY_STATE_OFF(1, false, "OFF"),
	DISPLAY_STATE_ON(2, true, "ON"),
	DISPLAY_STATE_DOZE(3, false, "DOZE"),
	DISPLAY_STATE_DOZE_SUSPEND(4, false, "DOZE_SUSPEND"),
	DISPLAY_STATE_VR(5, true, "ON_VR"),
	DISPLAY_STATE_ON_SUSPEND(6, true, "ON_SUSPEND");

	int id;
	/**
	 * True only for ON, ON_VR and ON_SUSPEND.
	 */
	boolean isActive;
	String friendlyName;

	DisplayState(int id, boolean isActive, String friendlyName) {
		this.id = id;
		this.isActive = isActive;
		this.friendlyName = friendlyName;
	}

	@SuppressWarnings("WeakerAccess")
	public static DisplayState getFrom(int displayStateId) {
		// Linear scan over all constants: 5 gives DISPLAY_STATE_VR, and an id with no match, such
		// as 9, gives DISPLAY_STATE_UNKNOWN.
		for (DisplayState state : DisplayState.values()) {
			if (state.id == displayStateId) {
				return state;
			}
		}

		return DISPLAY_STATE_UNKNOWN;
	}

	public boolean isActive() {
		return isActive;
	}

	@SuppressWarnings("WeakerAccess")
	public int getId() {
		return id;
	}

	public String getFriendlyName(){
		// Falls back to the enum constant's name when no friendly name was set.
		return friendlyName != null ? friendlyName : name();
	}
}
