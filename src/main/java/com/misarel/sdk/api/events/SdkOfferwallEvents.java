/*
 * Lists offerwall event kinds under the SDK_OFFERWALL session type, grouped by hundreds of type
 * id. 1xx covers list creation and clicks, 2xx Pollfish survey states, 3xx Tapjoy states and 4xx
 * rewarded video steps. Every constant uses the two-argument constructor, so each one starts at
 * log level ERROR. Class initialization registers the enum with SessionType, and openSession opens
 * an offerwall session through the event service.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;

public enum SdkOfferwallEvents implements EventType
{

	SURVEY_LIST_CREATED(101, "Survey List Created"),
	OFFERWALL_EVENTS_LIST_CREATED(102, "Offerwall List Created"),
	CLICK_SURVEYS(103, "CLICK_SURVEYS"),
	CLICK_OFFERS(104, "CLICK_OFFERS"),


	POLLFISH_OPEND(200, "Pollfish Opened"),
	POLLFISH_CLOSED(201, "Pollfish Closed"),
	POLLFISH_SURVEY_NOT_AVAILABLE(202, "Pollfish Not Available"),
	POLLFISH_USER_NOT_ELIGIBLE(203, "Pollfish Not Eligible"),
	POLLFISH_USER_REJECTED_SURVEY(204, "Pollfish Rejected"),
	POLLFISH_SURVEY_COMPLETED(205, "Pollfish Completed"),
	POLLFISH_SURVEY_RECEIVED(206, "Pollfish Received"),


	TAPJOY_OPENED(301, "Tapjoy opened"),
	TAPJOY_FAILED_TO_OPEN(302, "Failed To Launch Tapjoy"),
	TAPJOY_CLOSED(303, "Tapjoy Closed"),
	TAPJOY_REQUEST_CONTENT(304, "Request To Open Tapjoy"),
	TAPJOY_PURCHASE_REQUEST(305, "onPurchaseRequest"),
	TAPJOY_REWARD_REQUEST(306, "onRewardRequest"),
	/**
	 * The display names "Video Started" and "Video Completed" also appear on REWARDED_VIDEO_STARTS
	 * and REWARDED_VIDEO_COMPLETED, so the type id (307 versus 402, 309 versus 403) is what
	 * separates them.
	 */
	TAPJOY_RW_VIDEO_START(307, "Video Started"),
	TAPJOY_RW_VIDEO_ERROR(308, "Video Error"),
	TAPJOY_RW_VIDEO_COMPLETED(309, "Video Completed"),
	TAPJOY_CLICK(310, "Tapjoy Click"),

	REWARDED_VIDEO_CARD_CLICK(401, "Click on Card"),
	REWARDED_VIDEO_STARTS(402, "Video Started"),
	REWARDED_VIDEO_COMPLETED(403, "Video Completed"),
	REWARDED_VIDEO_EARNING(404, "Video Reward"),
	REWARDED_VIDEO_WATCH_NEXT_VIDEO(405, "Watch next video");


	/**
	 * The static block runs after all constants are constructed, so registration sees a fully
	 * built enum class.
	 */
	static final SessionType SESSION_TYPE = SessionType.SDK_OFFERWALL;
	static final Class<? extends EventType> eventClass = SdkOfferwallEvents.class;
	static {
		SessionType.register(SESSION_TYPE, eventClass);
	}

	private final int typeId;
	private final String typeName;
	/**
	 * Starts at ERROR. The three-argument constructor is the only place in this enum that would
	 * change it.
	 */
	LogLevel logLevel = LogLevel.ERROR;


	SdkOfferwallEvents(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}


	/**
	 * Assigns logLevel after the field initializer has run, so the value passed here replaces
	 * ERROR.
	 */
	SdkOfferwallEvents(int typeId, String typeName, LogLevel logLevel) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.logLevel = logLevel;
	}

	@Override
	public LogLevel getLogLevel() {
		return this.logLevel;
	}

	/**
	 * The return type fixes T as SdkOfferwallEvents for the created session.
	 */
	public static Session<SdkOfferwallEvents, ?> openSession() {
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
