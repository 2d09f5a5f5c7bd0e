/*
 * Slots are ordered by declaration, which InitSequenceBuffer uses as execution order, and each
 * carries a label used in span names. A BEFORE_SDK_READY phase runs every slot except
 * AFTER_EVERYTHING, AFTER_SDK_READY runs only that slot, and any other phase runs all of them.
 */
package com.misarel.mx.java.init;

/**
 * InitSequenceSlot is used to map the initialization functions to the correct
 * phase.
 */
public enum InitSequenceSlot {
	
	BEFORE_EVERYTHING("BeforeEverything"),
	BEFORE_CRASH_HANDLING_SETUP("BeforeCrashHandlingSetup"),
	CRASH_HANDLING_SETUP("CrashHandlingSetup"),
	EARLY("Early"),
	AFTER_EARLY("AfterEarly"),
	BEFORE_LATE("BeforeLate"),
	LATE("Late"),
	AFTER_LATE("AfterLate"),
	BEFORE_EXTRA_LATE("BeforeExtraLate"),
	EXTRA_LATE("ExtraLate"),
	/**
	 * The label is "AfterExtraLate", not the constant's name.
	 */
	AFTER_EVERYTHING("AfterExtraLate");
	
	public String friendlyName() {
		return friendlyName;
	}
	
	InitSequenceSlot(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	public boolean inPhase(InitSequenceBuffer.State phase) {
		switch (phase) {
		case BEFORE_SDK_READY:
			return this != AFTER_EVERYTHING;
		case AFTER_SDK_READY:
			return this == AFTER_EVERYTHING;
		default:
			return true;
		}
	}
	
	
	// region -- Fields --
	
	
	private final String friendlyName;
	
	
	// endregion -- Fields --
}
