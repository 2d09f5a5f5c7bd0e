/*
 * Fetches deeplink targets for a key with an authenticated GET to /deeplink, version "1.0", and
 * hands the parsed result to the caller's callback. DeeplinkResponse adapts that Deeplink-level
 * callback to the exchange-level callback that RestExchange expects. On success it unwraps the
 * response body, and on failure it passes the error text on unchanged. Each Target holds a target
 * string, an options integer and a parameter map, all filled by Jackson.
 */
package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.SimpleCallback;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class Deeplink implements RestObject {

    @JsonProperty
    List<Target> targets;

    public static void get(String key, SimpleCallback<Deeplink> callback){
        new RestExchange<>(Deeplink.class, "1.0")
                .addPath("/deeplink")
                .setHttpMethod(HttpMethod.GET)
                .addParameter("key", key)
                .setUserAuthentication()
                .setCallback(new DeeplinkResponse(callback))
                .execute();
    }

    public List<Target> getTargets() {
        return targets;
    }

    static class DeeplinkResponse extends SimpleCallback<RestExchange<?, Deeplink>> {
        private final SimpleCallback<Deeplink> callback;

        private DeeplinkResponse(SimpleCallback<Deeplink> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(RestExchange<?, Deeplink> result) {
            // The caller sees only the deserialized body, never the exchange itself.
            callback.onSuccess(result.getResponseBody());
        }

        @Override
        public void onFailure(Object errorText) {
            callback.onFailure(errorText);
        }
    }

    public static class Target {

        @JsonProperty
        String target;
        @JsonProperty
        Integer options;
        @JsonProperty
        Map<String, Object> parameterMap;

        public String getTarget() {
            return target;
        }

        public Integer getOptions() {
            return options;
        }

        public Map<String, Object> getParameterMap() {
            return parameterMap;
        }

    }

}
