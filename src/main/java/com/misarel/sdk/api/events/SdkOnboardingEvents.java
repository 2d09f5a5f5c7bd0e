/*
 * Lists onboarding event kinds under the SDK_ONBOARDING session type. They cover page visits (101
 * to 109), button clicks (201 to 209), AppsFlyer init, conversion and attribution results (300 to
 * 307), and a server connection failure (503). Every constant uses the two-argument constructor,
 * so each one starts at log level ERROR. Class initialization registers the enum with SessionType,
 * and openSession opens an onboarding session through the event service.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;

public enum SdkOnboardingEvents implements EventType
{

	VISIT_LANDING_PAGE(101, "VIST LANDING PAGE"),
	VISIT_SEND_SMS_PAGE(102, "VISIT SEND SMS PAGE"),
	VISIT_SMS_VERIFICATION_PAGE(103, "VISIT SMS VERIFICATION PAGE"),
	VISIT_INTERESTS_PAGE(104, "VISIT INTERESTS PAGE"),
	VISIT_LAUNCH_LS_PAGE(105, "VISIT LAUNCH_LS PAGE"),
	/**
	 * VISIT_1_STEP_PERMISSION_LAYOUT and VISIT_2_STEP_PERMISSION_LAYOUT carry the same display
	 * name, so only the type id (106 versus 107) tells them apart.
	 */
	VISIT_1_STEP_PERMISSION_LAYOUT(106,  "VISIT_1_STEP_PERMISSION_LAYOUT"),
	VISIT_2_STEP_PERMISSION_LAYOUT(107,   "VISIT_1_STEP_PERMISSION_LAYOUT"),
	VISIT_LOCK_SCREEN_TUTORIAL(108, "VISIT_LOCK_SCREEN_TUTORIAL"),
	VISIT_EXPLORE_APP_PAGE(109, "VISIT EXPLORE APP PAGE"),



	CLICK_APP_START_NOW(201, "Start Now Landing Page Button"),
	CLICK_AGREE_TERMS_CONDITIONS(202, "Agree Term & Conditions"),
	CLICK_SEND_SMS(203, "Submit Phone Number For SMS"),
	CLICK_AD_CONSENT_GIVEN(204, "Give Ad Consent"),
	CLICK_AD_CONSENT_NOT_GIVEN(205, "Ad Consent Failed"),
	CLICK_SAVE_INTERESTS(206, "Save Interests"),
	CLICK_LAUNCH_LOCK_SCREEN_BTN(207, "CLICK_LAUNCH_LOCK_SCREEN_BTN"),
	CLICK_LAUNCH_AUTOSTART_PERMISSION(208, "CLICK_LAUNCH_AUTOSTART_PERMISSION"),
	CLICK_LAUNCH_OVERLAY_PERMISSION(209, "CLICK_LAUNCH_OVERLAY_PERMISSION"),

	APPS_FLYER_INIT_SUCCESSFUL(300, "Apps Flyer Initialized"),
	APPS_FLYER_INIT_ERROR(301, "Apps Flyer - Init Error"),
	APPS_FLYER_CONVERSION_SUCCESS(302, "Conversion Data Success"),
	APPS_FLYER_CONVERSION_ERROR(303, "Conversion Data FailED"),
	APPS_FLYER_ATTRIBUTION_ERROR(304, "Attribution Failure"),
	APPS_FLYER_ERROR(305, "UTM TAGS Error"),
	APPS_FLYER_TAGS(306, "UtmTags Issue"),
	APPS_FLYER_STORE_EVENTS(307, "Events in que"),

	/**
	 * Id 503 stands alone outside the 1xx to 3xx groups above.
	 */
	ERROR_NO_SERVER_CONNECTION(503, "Unable to connect to server");


	/**
	 * The static block runs only once all constants are built, registering this class for
	 * SDK_ONBOARDING.
	 */
	static final SessionType SESSION_TYPE = SessionType.SDK_ONBOARDING;
	static final Class<? extends EventType> eventClass = SdkOnboardingEvents.class;
	static {
		SessionType.register(SESSION_TYPE, eventClass);
	}

	private final int typeId;
	private final String typeName;
	/**
	 * Package-private and not final, so code in this package can change a constant's level after
	 * construction. Here it is set only by the three-argument constructor.
	 */
	LogLevel logLevel = LogLevel.ERROR;


	SdkOnboardingEvents(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}


	/**
	 * Runs after the field initializer, so a level passed here replaces the ERROR default.
	 */
	SdkOnboardingEvents(int typeId, String typeName, LogLevel logLevel) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.logLevel = logLevel;
	}

	@Override
	public LogLevel getLogLevel() {
		return this.logLevel;
	}

	/**
	 * The return type fixes T as SdkOnboardingEvents for the returned session.
	 */
	public static Session<SdkOnboardingEvents, ?> openSession() {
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
