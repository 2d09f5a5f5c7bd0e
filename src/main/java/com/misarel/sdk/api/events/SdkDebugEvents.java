/*
 * Lists debug and lifecycle event kinds, all belonging to the DEBUG session type. Each constant
 * has a type id, a display name and a log level, which is ERROR unless the constant passes its
 * own. When the class is initialized, it registers itself with SessionType. openSession opens a
 * DEBUG session through the event service. Type ids are distinct within this enum, but numbers
 * such as 101 recur in the other event enums.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;

public enum SdkDebugEvents implements EventType
{
	TEST_EVENT_0(10000, "Sdk Test Event 0"),
	TEST_EVENT_1(10001, "Sdk Test Event 1"),

	/**
	 * Type ids do not follow declaration order, for example 10000 comes before 1. Ordinal and
	 * typeId are therefore unrelated.
	 */
	APPLICATION_START(1, "Application Startup"),
	/**
	 * This constant shares the display name "SDK Bootstrap" with SDK_BOOTSTRAP, so only the type
	 * id (2 versus 3) tells the two apart.
	 */
	@Deprecated SDK_BOOTSTRAP_DEPRECATED(2, "SDK Bootstrap", LogLevel.ALL),
	SDK_BOOTSTRAP(3, "SDK Bootstrap", LogLevel.ALL),
	APP_KILLED(4, "Application Exit", LogLevel.ALL),
	VERSION_UPDATE(5, "Version Update", LogLevel.ALL),
	BACKGROUND_SERVICE_TEST(10, "Background Service Test"),
	OVERLAY_PERMISSION(11, "Overlay Permission State", LogLevel.ALL),
	POWER_SAVE_WHITELIST(12, "Power Save Whitelist State", LogLevel.ALL),
	OEM_POWER_SAVE_WHITELIST(13, "OEM Power Save Whitelist", LogLevel.ALL),
	PERIODIC_SERVICE(14, "Periodic Service"),
	PHONE_STATE_PERMISSION(15, "Phone State Permission", LogLevel.ALL),

	LOCKSCREEN_UNEXPECTED_SCENARIO(100,"Lockscreen Unexpected Scenario"),
	LOCKSCREEN_PACKAGE(101,"Lockscreen Package", LogLevel.DEBUG),
	AD_INFO(102, "Ad Info", LogLevel.DEBUG),

	APP_STATE_OUTPUT(1004, "App State"),
	ENABLED_DEBUG_OVERLAY(1005, "Debug Overlay ON"),
	DISABLED_DEBUG_OVERLAY(1006, "Debug Overlay OFF"),
	AUTOMATIC_ISSUE_REPORT(1007, "Auto Issue Report"),
	TESTER_OBSERVATION_REPORT(1008, "Tester Issue Report"),
	INSTALLED_NON_SYSTEM_APP_LIST_REPORT(1009, "Installed Apps Report"),
	@Deprecated REST_EXCHANGE_FAILED(2002, "Rest Exchange Failed", LogLevel.DEBUG);


	/**
	 * In an enum, static fields and the static block run after every constant has been
	 * constructed. Registration therefore happens once per class initialization, when the class is
	 * first used.
	 */
	static final SessionType SESSION_TYPE = SessionType.DEBUG;
	static final Class<? extends EventType> eventClass = SdkDebugEvents.class;
	static {
		SessionType.register(SESSION_TYPE, eventClass);
	}

	private final int typeId;
	private final String typeName;
	/**
	 * The field initializer runs before the constructor body, so only the three-argument
	 * constructor changes it. For example, TEST_EVENT_0 keeps ERROR, while LOCKSCREEN_PACKAGE
	 * becomes DEBUG.
	 */
	LogLevel logLevel = LogLevel.ERROR;


	SdkDebugEvents(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}


	SdkDebugEvents(int typeId, String typeName, LogLevel logLevel) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.logLevel = logLevel;
	}

	@Override
	public LogLevel getLogLevel() {
		return this.logLevel;
	}

	/**
	 * The return type fixes createSession's T as SdkDebugEvents, so append on the session accepts
	 * only these constants.
	 */
	public static Session<SdkDebugEvents, ?> openSession() {
		return Sdk.events().createSession(SESSION_TYPE);
	}

	@Override
	public SessionType getSessionType() {
		return SESSION_TYPE;
	}

	@Override
	public int getTypeId() {
		return this.typeId;
	}

	@Override
	public String getTypeName() {
		return this.typeName;
	}
}
