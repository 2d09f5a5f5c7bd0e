/*
 * Records a throwable as an error event of an APM trace; the event is already closed when the
 * constructor returns.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.sdk.javalib.exceptions.StackTraceBuilder;

/**
 * An exception recorded in a span: its class as name, message and stack trace as tags.
 */
class ApmErrorImpl extends ApmEventImpl<ApmErrorImpl> {

    ApmErrorImpl(final ApmTraceImpl trace, final String parentId, final Throwable throwable, final String message, final boolean caught, final EventTag... tags) {
        super(trace, ApmEventType.ERROR, parentId);
        // The name is the fully qualified class name. An explicit message takes precedence over
        // the throwable's own, and the extra tags come after the fixed ones.
        setName(throwable.getClass().getName());
        addTag(ApmTag.message(message != null ? message : throwable.getMessage()));
        addTag("caught", caught);
        addTag(ApmTag.stackTrace(StackTraceBuilder.getStackTrace(throwable)));
        addTags(tags);
        close();
    }
}
