/*
 * Root span of a trace, which owns the session that receives every descendant's events. Closing is
 * deferred while any descendant is still open: closeAll then sets a close request on the trace,
 * and each later child close retries it through ApmTraceImpl.closeIfRequested. The forceClose
 * variants instead close the whole tree at once. The span also keeps named timestamp marks in a
 * MARKS tag.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.ApmTopSpan;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.sdk.api.Sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApmTopSpanImpl
    extends ApmSpanImpl<ApmTopSpan>
    implements ApmTopSpan {

  protected ApmTopSpanImpl(
      final ApmTraceImpl trace,
      final Object serviceName,
      final String parentId,
      final String typeName,
      final String name) {
    super(trace, ApmEventType.TRANSACTION, parentId, typeName, name);
    // The session must exist before setServiceName, which writes the name into it, and before this
    // span adds itself as the session's first event.
    this.session = new SessionImpl<>(trace);
    setServiceName(serviceName == null
        ? Sdk.env().getAppInfo().getApplicationId()
        : serviceName);
    session.addEvent(this);
  }


  @Override
  public void close(final EventTag ... tags) {
    addTags(tags);
    closeAll(false);
  }

  @Override
  public void close(
      final String result, final EventTag ... tags) {
    addTag(ApmTag.result(result));
    addTags(tags);
    closeAll(false);
  }

  @Override
  public void forceClose(final EventTag ... tags) {
    addTags(tags);
    closeAll(true);
  }

  @Override
  public void forceClose(final String result, final EventTag ... tags) {
    addTag(ApmTag.result(result));
    addTags(tags);
    closeAll(true);
  }

  /**
   * The closed flag is checked again under the lock, so concurrent or repeated calls finish the
   * tree at most once. On success the order is: this span, then the session, then the trace. If
   * children remain open, the request is parked on the trace and false is returned.
   */
  boolean closeAll(boolean force) {
    if (closed) {
      return true;
    }
    synchronized (this) {
      if (closed) {
        return true;
      }
      if (checkAndCloseChildren(force)) {
        super.close();
        session.close();
        trace.close();
        return true;
      } else {
        trace.setCloseRequest();
        return false;
      }
    }
  }

  @Override
  public void setServiceName(final Object name) {
    // A String is used as given, a Class gives its canonical name, any other object gives its
    // class's canonical name, and null becomes the text "null".
    if (name instanceof String) {
      session.setTypeName((String) name);
    } else if (name != null) {
      if (name instanceof Class) {
        session.setTypeName(((Class)name).getCanonicalName());
      } else {
        session.setTypeName(name.getClass().getCanonicalName());
      }
    } else {
      session.setTypeName("null");
    }
  }

  @Override
  public ApmTopSpan addMark(final String name) {
    return addMark(name, null);
  }

  @Override
  public ApmTopSpan addMark(final String name, final Long nanos) {
    // The timestamp is taken before the lock, so a mark records the time of the call rather than
    // the time the lock was obtained.
    final long timestamp = nanos == null ? System.nanoTime() : nanos;
    if (closed) {
      return this;
    }
    synchronized (this) {
      if (closed) {
        return this;
      }
      // If the name already has a list, the timestamp is appended to it. If there is no MARKS tag,
      // or the name has no list yet (get returns null and the exception is swallowed), a new map
      // holding only this name is built and added as a MARKS tag.
      final Object marksTag = getTagValue(ApmTag.MARKS);
      if (marksTag != null) {
        try {
          ((Map<String, List<Long>>)marksTag).get(name).add(timestamp);
          return this;
        } catch (Exception ignored) {
        }
      }
      final Map<String, List<Long>> newMarks = new HashMap<>();
      final List<Long> newMark = new ArrayList<>();
      newMark.add(timestamp);
      newMarks.put(name, newMark);
      addTag(ApmTag.MARKS.tag(newMarks));
      return this;
    }
  }

}
