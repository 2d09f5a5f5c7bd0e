/*
 * Base of the APM trace events: it keeps the owning trace and sets the type name and the parent id
 * from the constructor arguments, so each subclass passes only its kind and its parent.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmEvent;
import com.misarel.mx.java.apm.Event;

/**
 * An event of an APM trace, recorded under the id of its parent event.
 */
abstract class ApmEventImpl<T extends Event<T>> extends EventImpl<T> implements ApmEvent<T> {

    final ApmTraceImpl trace;

    ApmEventImpl(final ApmTraceImpl trace, final ApmEventType eventType, final String parentId) {
        super(eventType);
        this.trace = trace;
        setTypeName(eventType.getTypeName());
        setParentId(parentId);
    }
}
