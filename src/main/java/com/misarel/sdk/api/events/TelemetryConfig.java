/*
 * Holds telemetry settings that Jackson reads and writes. All auto-detection is switched off, so
 * only members marked @JsonProperty are serialized. The two log levels go through JSON as enum
 * names, using private setter and getter pairs that fall back to a default on a bad name. Public
 * getters expose the parsed values, and compareTo orders configs by id and then by timestamp.
 */
package com.misarel.sdk.api.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.data.RestObject;

import java.io.Serializable;
import java.sql.Timestamp;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public final class TelemetryConfig implements Serializable, Comparable<TelemetryConfig>, RestObject {
    //region FIELDS

    @JsonProperty
    private Integer id;
    @JsonProperty
    private Timestamp timestamp;

    //region Telemetry
    private LogLevel logLevel = LogLevel.DEFAULT_LOG_LEVEL;

    /**
     * The default matches the fallback used in setDebugLogLevel, so a missing field and an
     * unparseable one give the same level.
     */
    private LogLevel debugLogLevel = LogLevel.DEBUG;

    @JsonProperty
    private String title = "Default";
    /**
     * Stays null when the JSON omits it, and noBatching() returns that null as is.
     */
    @JsonProperty
    Boolean noBatching;
    @JsonProperty
    Integer samplingRate = 100;

    //endregion
    //endregion

    //region JACKSON SETTERS/GETTERS


    @JsonProperty
    private void setLogLevel(final String logLevel) {
        // LogLevel.valueOf is case-sensitive. It throws IllegalArgumentException for a name with
        // no exact match and NullPointerException for null. Both are caught, so a bad value resets
        // the level to the default instead of failing the whole parse.
        try {
            this.logLevel = LogLevel.valueOf(logLevel);
        } catch (Exception e) {
            this.logLevel = LogLevel.DEFAULT_LOG_LEVEL;
        }


    }

    @JsonProperty
    private String getLogLevel() {
        return logLevel.name();
    }

    @JsonProperty
    private void setDebugLogLevel(final String logLevel) {
        try {
            this.debugLogLevel = LogLevel.valueOf(logLevel);
        } catch (Exception e) {
            this.debugLogLevel = LogLevel.DEBUG;
        }
    }

    @JsonProperty
    private String getDebugLogLevel() {
        return debugLogLevel.name();
    }


    //endregion

    //region GETTERS
    public String getTitle() {
        return this.title;
    }

    public Boolean noBatching() {
        return noBatching;
    }

    public Integer getSamplingRate() {
        return samplingRate;
    }

    public LogLevel getDebugLoggingLevel() {
        return debugLogLevel;
    }

    public LogLevel getLoggingLevel() {
        return logLevel;
    }

    //endregion

    @Override
    public int compareTo(TelemetryConfig o) {
        // Both configs must have id and timestamp set, because compareTo is called on the boxed
        // values directly. Equal ids fall through to the timestamp comparison.
        int first = this.id.compareTo(o.id);
        return (first != 0) ? first : this.timestamp.compareTo(o.timestamp);
    }
}
