/*
 * Registers the enum under REWARDS in a static block that runs when the class is first
 * initialized; each constant reports that session, its numeric id and its name.
 */
package com.misarel.offer.core.engine;

import com.misarel.sdk.api.events.EventType;
import com.misarel.sdk.api.events.SessionType;

/**
 * Events of the REWARDS session, sent when a rewarded offer pays out.
 */
public enum RewardEvents implements EventType
{
	USER_EARNED_INCENTIVE(1, "User Earned Incentive");

	static final SessionType SESSION_TYPE = SessionType.REWARDS;
	static {
		// Runs after the constants exist, since enum constants are initialized first.
		SessionType.register(SESSION_TYPE, RewardEvents.class);
	}

	private final int typeId;
	private final String typeName;

	RewardEvents(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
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
