/*
 * Builds a log event of an APM trace from a tag, a message and an optional stack trace; the event
 * is closed when the constructor returns.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.javalib.exceptions.StackTraceBuilder;

/**
 * A log line recorded in a span, named after its tag, with the stack trace where one was taken.
 */
class ApmLogImpl extends ApmEventImpl<ApmLogImpl> {

    ApmLogImpl(final ApmTraceImpl trace, final ApmEventType eventType, final String parentId, final Object tag, final String message, final StackTraceElement[] stackTrace) {
        super(trace, eventType, parentId);
        // A Class tag gives its simple name and anything else goes through String.valueOf, so a
        // null tag becomes the name null.
        setName(tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag));
        addTag(ApmTag.message(message));
        if (stackTrace != null) addTag(ApmTag.stackTrace(StackTraceBuilder.getStackElements(stackTrace, 4)));
        close();
    }
}
