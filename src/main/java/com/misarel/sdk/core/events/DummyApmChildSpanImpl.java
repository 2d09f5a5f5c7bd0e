package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmChildSpan;

/**
 * No-op child span, handed out where no span can be recorded.
 */
public class DummyApmChildSpanImpl extends DummyApmSpanImpl<ApmChildSpan> implements ApmChildSpan {
}
