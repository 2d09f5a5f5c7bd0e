/*
 * Four event kinds of the APM session, each with a numeric id and a display name that ApmEventImpl
 * uses as the event's type name.
 */
package com.misarel.sdk.core.events;

import com.misarel.sdk.api.events.EventType;
import com.misarel.sdk.api.events.SessionType;

/**
 * The kinds of events that make up an APM trace.
 */
enum ApmEventType implements EventType {
    TRANSACTION(1, "Transaction"),
    SPAN(2, "Span"),
    ERROR(3, "Error"),
    LOG(4, "Log");

    static {
        SessionType.register(SessionType.APM, ApmEventType.class);
    }

    private final int typeId;
    private final String typeName;

    ApmEventType(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public SessionType getSessionType() {
        return SessionType.APM;
    }
}
