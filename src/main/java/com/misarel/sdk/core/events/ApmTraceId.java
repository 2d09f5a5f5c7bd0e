/*
 * Holds the parts of a W3C trace-context traceparent value (version, trace id, parent id and
 * flags) and formats them back as "version-traceId-parentId-flags". It either parses an incoming
 * value or creates a new trace id from a random UUID, setting the sampled flag from the log level.
 */
package com.misarel.sdk.core.events;

import com.misarel.mx.java.apm.LogLevel;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ApmTraceId {

  private final String version = "00";
  private static final String INVALID_PARENT_ID = "0000000000000000";
  private static final int TRACEPARENT_LENGTH = 55;
  private static final int SAMPLED = 1;

  private String traceId;
  private String parentId = INVALID_PARENT_ID;
  private int traceFlags = 0x00;
  
  public ApmTraceId(final LogLevel logLevel) {
    newTrace(logLevel);
  }

  /**
   * Expects four dash-separated fields; ApmTraceImpl passes only values that passed validate. A
   * null value makes a new trace and keeps the default parent id.
   */
  public ApmTraceId(final String traceParent) {
    if (traceParent != null) {
      final String[] parts = StringUtils.split(traceParent, "-");
      traceId = parts[1];
      parentId = parts[2];
      traceFlags = Integer.parseInt(parts[3], 16);
    } else {
      newTrace();
    }
  }

  private void newTrace() {
    newTrace(null);
  }

  private void newTrace(final LogLevel logLevel) {
    // A UUID without its dashes leaves 32 hex characters, the trace-id length in a traceparent.
    traceId = UUID.randomUUID().toString().replace("-", "");
    if (LogLevel.mustLog(logLevel == null ? LogLevel.INFO : logLevel)) {
      traceFlags = traceFlags | SAMPLED;
    }
  }
  
  /**
   * Checks only that the value is non-null and is 55 characters long (2+1+32+1+16+1+2); the
   * content is not checked.
   */
  public static boolean validate(final String traceParent) {
    return traceParent != null &&
        traceParent.length() == TRACEPARENT_LENGTH;
  }

  public String getTraceParent() {
    return getTraceParent(this.parentId);
  }

  public String getTraceParent(final String parentId) {
    // A null parentId falls back to the stored one. The flags print as two lowercase hex digits,
    // for example 1 becomes "01".
    return  version + "-" +
        traceId + "-" +
        (parentId == null ? this.parentId : parentId) + "-" +
        String.format("%02x", traceFlags);
  }
  
  public boolean isLogging() {
    return (traceFlags & SAMPLED) != 0;
  }
  
  public String getId() {
    return traceId;
  }

  public String getParentId() {
    return parentId;
  }
  
  public void setParentId(final String parentId) {
    this.parentId = parentId;
  }

  public boolean equalsTrace(String traceId) {
    // The argument is parsed as a full traceparent; null yields a fresh random id, so it does not
    // match.
    final ApmTraceId id = new ApmTraceId(traceId);
    return this.traceId.equals(id.traceId);
  }
  
}
