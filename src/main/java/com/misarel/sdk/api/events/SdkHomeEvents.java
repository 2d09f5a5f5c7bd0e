/*
 * Lists event kinds for the SDK home screens, all belonging to the SDK_HOME session type. They
 * cover page visits (1xx), clicks (112 to 136), notification permission outcomes (200 to 202) and
 * user feedback. Each constant has a type id, a display name and a log level that defaults to
 * ERROR. The share-related events, CLICK_CHALLENGE and FEEDBACK pass ALL instead. Class
 * initialization registers the enum with SessionType, and openSession opens a home session through
 * the event service.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;

public enum SdkHomeEvents implements EventType
{

	VISIT_HOME_PAGE(101, "VISIT_HOME_PAGE"),
	VISIT_SHOP_PAGE(102, "VISIT_SHOP_PAGE"),
	VISIT_COUPONS_PAGE(103, "VISIT_COUPONS_PAGE"),
	VISIT_SETTINGS_PAGE(104, "VISIT_SETTINGS_PAGE"),
	VISIT_APP_TUTORIAL_PAGE(105, "VISIT_APP_TUTORIAL_PAGE"),
	VISIT_OPTIMIZE_PERMISSIONS_PAGE(106, "VISIT_TRAVEL_SETTINGS_PAGE"),
	VISIT_TRAVEL_SETTINGS_PAGE(108, "Wallet Fragment Created"),
	/**
	 * The three-argument constructor gives this constant ALL instead of the default ERROR.
	 */
	VISIT_SHARE_APP_PAGE(109, "VISIT_SHARE_APP_PAGE", LogLevel.ALL),


	CLICK_SETTINGS(112, "CLICK_SETTINGS"),
	CLICK_TRANSACTIONS(113, "CLICK_TRANSACTIONS"),
	CLICK_SHARE_APP(114, "CLICK_SHARE_APP", LogLevel.ALL),
	CLICK_USER_PROFILE(115, "CLICK_USER_PROFILE"),
	CLICK_CHALLENGE(116, "CLICK_USER_PROFILE", LogLevel.ALL),
	CLICK_ACCOUNT(118, "CLICK_ACCOUNT"),
	CLICK_TRAVEL_SETTINGS(119, "CLICK_TRAVEL_SETTINGS"),
	CLICK_OPTIMIZE_SETTINGS(121, "CLICK_OPTIMIZE_SETTINGS"),
	CLICK_INTERESTS(122, "CLICK_INTERESTS"),
	CLICK_TUTORIAL(123, "CLICK_TUTORIAL"),
	CLICK_FAQ(124, "CLICK_FAQ"),
	CLICK_ABOUT(125, "CLICK_ABOUT"),
	CLICK_FACEBOOK(126, "CLICK_FACEBOOK"),
	CLICK_SHARE_WHATSAPP(127, "CLICK_SHARE_WHATSAPP", LogLevel.ALL),
	CLICK_SMS(128, "CLICK_SMS"),
	CLICK_SHARE_MORE(129, "CLICK_SHARE_MORE", LogLevel.ALL),
	CLICK_LAUNCH_AUTO_START(131, "CLICK_LAUNCH_AUTO_START"),
	CLICK_LAUNCH_OVERLAY(132, "CLICK_LAUNCH_OVERLAY"),
	CLICK_SURVEYS(133, "CLICK_SURVEYS"),
	CLICK_OFFERS(134, "CLICK_OFFERS"),
	CLICK_REWARDED_VIDEO(135, "CLICK_REWARDED_VIDEO"),
	CLICK_FEEDBACK_CARD(136, "CLICK_FEEDBACK_CARD"),

	PERMISSION_NOTIFICATION_GRANTED(200, "Permission Granted"),
	PERMISSION_NOTIFICATION_DECLINED(201, "Permission Declined"),
	PERMISSION_NOTIFICATION_DECLINED_AFTER_GRANTED(202, "Declined after permission granted"),
	/**
	 * FEEDBACK is declared after the 2xx permission events but has id 137, so sorting by ordinal
	 * and sorting by typeId put it in different places.
	 */
	FEEDBACK(137, "User Feedback", LogLevel.ALL);


	/**
	 * The static block runs only after all constants exist, so every constant is already built
	 * when SessionType.register receives the class.
	 */
	static final SessionType SESSION_TYPE = SessionType.SDK_HOME;
	static final Class<? extends EventType> eventClass = SdkHomeEvents.class;
	static {
		SessionType.register(SESSION_TYPE, eventClass);
	}

	private final int typeId;
	private final String typeName;
	/**
	 * Starts at ERROR before any constructor body runs. The three-argument constructor overwrites
	 * it, so for example CLICK_SMS stays ERROR and CLICK_SHARE_MORE becomes ALL.
	 */
	LogLevel logLevel = LogLevel.ERROR;


	SdkHomeEvents(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}


	/**
	 * Used only by the constants that pass ALL. All other constants keep the field's ERROR
	 * default.
	 */
	SdkHomeEvents(int typeId, String typeName, LogLevel logLevel) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.logLevel = logLevel;
	}

	@Override
	public LogLevel getLogLevel() {
		return this.logLevel;
	}

	/**
	 * T is inferred as SdkHomeEvents from the return type, so the session only accepts these
	 * constants.
	 */
	public static Session<SdkHomeEvents, ?> openSession() {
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
