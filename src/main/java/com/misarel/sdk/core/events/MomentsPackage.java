/*
 * Builds the JSON body that uploads a batch of sessions and sends it with a POST to /user.
 * Construction stamps the server time and clock offset from Sdk.priv().getCurrentTime(). Sessions
 * are added one by one or given as a list, together with first and last moment ids that stay out
 * of the JSON because only @JsonProperty fields are serialized. uploadNow sends an ad hoc request
 * and reports through a callback, while uploadMoments checks the exchange right after execute
 * returns and keeps the response for the caller.
 */
package com.misarel.sdk.core.events;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkTime;
import com.misarel.sdk.api.events.TelemetryConfig;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.springframework.http.HttpMethod;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.NONE)
public final class MomentsPackage implements RestObject
{

    /**
     * Passed to both RestExchange constructors below.
     */
    private static final String SESSIONS_VERSION = "4.0";

    @JsonProperty
    private Long timestamp;
    @JsonProperty
    private Long offset;
    @JsonProperty
    @Loggable
    private List<SessionImpl<?, ?>> moments;
    @Loggable
    Integer getMomentsCount()
    {
        // Gives null, not 0, when no moment list exists.
        return moments == null ? null : moments.size();
    }
    @Getter
    private Long firstMomentId;
    @Getter
    private Long lastMomentId;

    @Getter(onMethod_ = @JsonIgnore)
    private MomentsUploadResponse response;

    public MomentsPackage addMoment(SessionImpl<?, ?> sessionImpl)
    {
        // The list is created on the first add, and this is returned for chaining.
        if (moments == null)
            moments = new ArrayList<>();
        moments.add(sessionImpl);
        return this;
    }

    public MomentsPackage()
    {
        SdkTime sdkTime = Sdk.priv().getCurrentTime();
        timestamp = sdkTime.getServerTimeMillis();
        offset = sdkTime.getOffsetMillis();
    }

    public MomentsPackage(final List<SessionImpl<?, ?>> moments, final Long firstMomentId, final Long lastMomentId)
    {
        // this() runs first so timestamp and offset are set; the given list is kept by reference,
        // not copied.
        this();
        this.moments = moments;
        this.firstMomentId = firstMomentId;
        this.lastMomentId = lastMomentId;
    }

    public void uploadNow(final ServiceCallback<Void> callback)
    {
        RestExchange request = new RestExchange(MomentsUploadResponse.class, SESSIONS_VERSION)
                .setLogLevel(LogLevel.OFF)
                .addPath("/user")
                .addParameter("adHoc", Boolean.TRUE)
                .setUserAuthentication()
                .setRequestBody(MomentsPackage.this)
                .setHttpMethod(HttpMethod.POST)
                .setCallback(new SimpleCallback<RestExchange<?, MomentsUploadResponse>>()
                {
                    @Override
                    public void invoke(final RestExchange<?, MomentsUploadResponse> request)
                    {
                        // With a null callback the response is not examined at all.
                        if (callback != null)
                            if (request.isSuccessful()) {
                                // On success, the server's telemetry config is stored as the
                                // TELEMETRY SDK property before onSuccess runs, so code reacting
                                // to success sees the new value.
                                TelemetryConfig telemetryConfig = request.getResponseBody().getTelemetryConfig();
                                Sdk.conf().setProperty(SdkProperties.TELEMETRY, telemetryConfig);
                                callback.onSuccess(null);
                            }
                            else
                                callback.onFailure(RestState.getServiceFailure(request));
                    }
                });
        request.execute();
    }

    public boolean uploadMoments()
    {
        // Returns false without a request for an empty list, and also when the request fails;
        // response is set only on success.
        if (moments.size() != 0)
        {
            RestExchange<?, MomentsUploadResponse> request = new RestExchange<>(MomentsUploadResponse.class, SESSIONS_VERSION)
                    .setLogLevel(LogLevel.OFF)
                    .addPath("/user")
                    .setUserAuthentication()
                    .setRequestBody(this)
                    .setHttpMethod(HttpMethod.POST)
                    .execute();
            if (request.isSuccessful())
            {
                response = request.getResponseBody();
                return true;
            }
        }
        return false;
    }
}
