/*
 * A nested span that records its creation stack when the trace logs at TRACE level. After a normal
 * close it asks the trace to retry a close of the top span that was deferred while this span was
 * still open. forceClose skips that retry and serves the parent's forced teardown of its children.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.EventTag;

public class ApmChildSpanImpl
    extends ApmSpanImpl<ApmChildSpan>
    implements ApmChildSpan {

  ApmChildSpanImpl(
      final ApmTraceImpl trace,
      final String parentId,
      final String typeName,
      final String name) {
    super(trace, ApmEventType.SPAN, parentId, typeName, name);
    addStackTrace();
  }


  @Override
  public void close(final EventTag ... tags) {
    // The closed check keeps a repeated close from adding tags again or re-triggering the trace's
    // pending close.
    if (isClosed()) {
      return;
    }
    super.close(tags);
    trace.closeIfRequested();
  }


  @Override
  public void close(final String result, final EventTag ... tags) {
    if (isClosed()) {
      return;
    }
    super.close(result, tags);
    trace.closeIfRequested();
  }

  protected void forceClose() {
    if (isClosed()) {
      return;
    }
    super.close();
  }

}
