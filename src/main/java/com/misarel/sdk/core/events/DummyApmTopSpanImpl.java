/*
 * Top span that records nothing: marks, forced closes and service names are all ignored, so code
 * holding it needs no null checks.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmTopSpan;
import com.misarel.mx.java.apm.EventTag;

/**
 * No-op transaction, handed out for traces that are not recorded.
 */
public class DummyApmTopSpanImpl extends DummyApmSpanImpl<ApmTopSpan> implements ApmTopSpan {

    @Override
    public ApmTopSpan addMark(final String name) {
        // Returning this keeps chained calls working without recording anything.
        return this;
    }

    @Override
    public ApmTopSpan addMark(final String name, final Long nanos) {
        return this;
    }

    @Override
    public void forceClose(final EventTag... tags) {
    }

    @Override
    public void forceClose(final String result, final EventTag... tags) {
    }

    @Override
    public void setServiceName(final Object name) {
    }
}
