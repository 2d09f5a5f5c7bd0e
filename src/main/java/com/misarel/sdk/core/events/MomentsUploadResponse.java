/*
 * Response body read by Jackson; getTelemetryConfig returns null when the answer carries no
 * telemetryConfig field.
 */
package com.misarel.sdk.core.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.api.events.TelemetryConfig;

/**
 * The backend's answer to an upload of moments: the telemetry settings to use from now on.
 */
public class MomentsUploadResponse implements RestObject {
    @JsonProperty private TelemetryConfig telemetryConfig;

    public TelemetryConfig getTelemetryConfig() {
        return telemetryConfig;
    }
}
