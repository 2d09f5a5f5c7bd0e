/*
 * Names the kinds of tag attached to APM events and builds EventTag values keyed by the constant's
 * lower-cased name, so REQUESTBODY becomes "requestbody". Static factories wrap common payloads: a
 * numeric outcome, state names, message and body text, stack traces, user credentials, and an HTTP
 * record whose Jackson-annotated fields give url, method and a nested response status_code.
 */
package com.misarel.mx.java.apm;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ApmTag {
    VALUE,
    MESSAGE,
    RESULT,
    OUTCOME,
    STACKTRACE,
    MARKS,
    HTTP,
    REQUESTBODY,
    RESPONSEBODY,
    TELEMETRY,
    SERVICEFAILURE,
    STATE,
    CREDENTIALS,
    USER_ACTION;

    private static class HttpTag {
        private static class HttpResponse {
            @JsonProperty
            Integer status_code;

            HttpResponse(Integer statusCode) {
                this.status_code = statusCode;
            }
        }

        @JsonProperty
        private final String url;

        @JsonProperty
        private final String method;

        @JsonProperty
        private final HttpResponse response;

        public HttpTag(String url, String method, Integer statusCode) {
            this.url = url;
            this.method = method;
            this.response = new HttpResponse(statusCode);
        }
    }

    public static EventTag credentials(String userKey){
       return CREDENTIALS.tag(userKey);
    }

    /**
     * Uses the same lower-casing as tag, so a key read here matches the key of a tag built from
     * the same constant.
     */
    public String key() {
        return this.name().toLowerCase();
    }

    public EventTag tag(Object value) {
        return new Tag(this.name().toLowerCase(), value);
    }

    public static EventTag success() {
        // Outcome is stored as a number: 1 here and 0 in failure.
        return OUTCOME.tag(1);
    }

    public static EventTag failure() {
        return OUTCOME.tag(0);
    }

    public static EventTag result(String result) {
        return RESULT.tag(result);
    }

    public static EventTag state(Enum<?> state) {
        // Stores the constant's name, not its ordinal; a null state throws NullPointerException on
        // the name call.
        return STATE.tag(state.name());
    }

    public static EventTag state(String state) {
        return STATE.tag(state);
    }

    public static EventTag serviceFailure(Object serviceFailure) {
        return SERVICEFAILURE.tag(serviceFailure);
    }

    public static EventTag message(String result) {
        return MESSAGE.tag(result);
    }

    public static EventTag stackTrace(String stackTrace) {
        return STACKTRACE.tag(stackTrace);
    }

    public static EventTag requestBody(String body) {
        return REQUESTBODY.tag(body);
    }

    public static EventTag responseBody(String body) {
        return RESPONSEBODY.tag(body);
    }

    public static EventTag http(String url, String method, Integer statusCode) {
        return HTTP.tag(new HttpTag(url, method, statusCode));
    }
}
